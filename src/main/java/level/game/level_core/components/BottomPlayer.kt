package level.game.level_core.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import level.game.level_resources.R

/**
 * The mini player: the track's image and name, its progress, and buttons for backward,
 * play/pause, next (not in practice mode) and reset.
 */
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
) {
    Column(modifier = modifier) {
        LinearProgressIndicator(
            progress = { playerProgress.coerceIn(0f, 1f) },
            modifier = Modifier.fillMaxWidth().height(2.dp)
        )
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            AsyncImage(
                model = musicImage,
                contentDescription = musicName,
                placeholder = painterResource(R.drawable.ic_placeholder),
                error = painterResource(R.drawable.ic_placeholder),
                contentScale = ContentScale.Crop,
                modifier = Modifier.size(44.dp).clip(RoundedCornerShape(6.dp))
            )
            Text(
                text = musicName,
                color = Color.White,
                style = typography.bodyLarge,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f).padding(horizontal = 12.dp)
            )
            IconButton(onClick = onCancelMusic) {
                Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, contentDescription = "Backward", tint = Color.White)
            }
            IconButton(onClick = onPlayPauseClicked) {
                if (isPlaying) {
                    Row(modifier = Modifier.semantics { contentDescription = "Pause" }) {
                        Box(Modifier.size(width = 4.dp, height = 16.dp).background(Color.White))
                        Spacer(Modifier.width(4.dp))
                        Box(Modifier.size(width = 4.dp, height = 16.dp).background(Color.White))
                    }
                } else {
                    Icon(Icons.Default.PlayArrow, contentDescription = "Play", tint = Color.White)
                }
            }
            if (!isPracticeMode) {
                IconButton(onClick = onSkipNextClicked) {
                    Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = "Next", tint = Color.White)
                }
            }
            IconButton(onClick = onResetPlayerClicked) {
                Icon(Icons.Default.Close, contentDescription = "Reset", tint = Color.White)
            }
        }
    }
}
