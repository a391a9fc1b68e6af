/*
 * Draws a compact now-playing bar: a progress line across the top, then a row with artwork, title
 * and playback buttons. It holds no state of its own. Every value comes in as a parameter and
 * every tap goes out through a callback, so the caller owns playback and must pass updated values
 * to redraw.
 */
package level.game.level_core.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import level.game.level_resources.R

@Composable
fun BottomPlayer(
    modifier: Modifier = Modifier,
    playerProgress: Float,
    musicImage: String,
    musicName: String,
    typography: Typography,
    activityID: String,
    isPlaying: Boolean,
    onCancelMusic: () -> Unit,
    onSkipNextClicked: () -> Unit,
    onPlayPauseClicked: () -> Unit,
    onResetPlayerClicked: () -> Unit,
    isPracticeMode: Boolean
) = Column(modifier) {
    // Progress is clamped to 0..1, so 1.3 draws full and -0.2 draws empty. The lambda form lets
    // the indicator read the value when it draws.
    LinearProgressIndicator({ playerProgress.coerceIn(0f, 1f) }, Modifier.fillMaxWidth())
    Row(Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
        // The same placeholder is shown while the image loads and when loading fails.
        val placeholder = painterResource(R.drawable.ic_placeholder)
        AsyncImage(musicImage, null, Modifier.size(44.dp), placeholder = placeholder, error = placeholder)
        // weight(1f) gives the title the leftover width, and maxLines = 1 keeps long names from
        // pushing the buttons down.
        Text(musicName, Modifier.weight(1f).padding(8.dp), style = typography.bodyLarge, maxLines = 1)
        IconButton(onCancelMusic) { Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, "Backward") }
        IconButton(onPlayPauseClicked) {
            // The pause state is a text glyph, so the semantics description supplies "Pause" for
            // screen readers the way Icon's description does for the others.
            if (isPlaying) Text("❚❚", Modifier.semantics { contentDescription = "Pause" })
            else Icon(Icons.Default.PlayArrow, "Play")
        }
        // Practice mode hides the next button, leaving back, play/pause and reset.
        if (!isPracticeMode) IconButton(onSkipNextClicked) { Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, "Next") }
        IconButton(onResetPlayerClicked) { Icon(Icons.Default.Close, "Reset") }
    }
}
