/*
 * Draws one activity's player as a padded column: optional art, labels, a percent progress slider
 * and a wrapping row of control buttons. It holds no state of its own. Every value comes from the
 * parameters, mostly AudioPlayerStates and DownloadProgress, and every tap goes straight to the
 * matching callback or to onEvent.
 */
package level.game.feature_media_player.audio.presentation

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImagePainter
import level.game.level_core.constants.DownloadProgress

/** One activity's player; every control calls the callback it is given. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun AudioPlayer(
    thumbnailHeight: Float,
    painterState: AsyncImagePainter,
    hasEnded: Boolean,
    state: AudioPlayerStates,
    onEvent: (UIEvents) -> Unit,
    skipSleep: () -> Unit,
    skipBreathe: () -> Unit,
    backgroundArt: String,
    title: String,
    coachName: String,
    type: Typography,
    onSeekTo: (Float) -> Unit,
    isFavorite: Boolean,
    onFavoriteToggled: () -> Unit,
    onDownload: () -> Unit,
    downloadProgress: DownloadProgress,
    isFromDownloads: Boolean,
    onTimerScreenOpen: () -> Unit,
    currentTimer: String,
    onShare: () -> Unit,
    onDelete: () -> Unit,
    description: String,
    category: String,
) {
    Column(Modifier.padding(16.dp)) {
        // backgroundArt only decides whether the image appears; the picture itself comes from
        // painterState, at thumbnailHeight dp and cropped to the full width.
        if (backgroundArt.isNotEmpty()) {
            Image(painterState, "Art", Modifier.fillMaxWidth().height(thumbnailHeight.dp), contentScale = ContentScale.Crop)
        }
        Text(category, style = type.labelLarge)
        Text(title, style = type.headlineSmall)
        Text(coachName)
        // The slider uses the same 0 to 100 range as state.progress, so onSeekTo gets a percent;
        // 50f means halfway.
        Slider(state.progress, onSeekTo, valueRange = 0f..100f)
        // hasEnded is a parameter of its own and is not read from state.isCompleted here.
        if (hasEnded) Text("Finished")
        FlowRow {
            TextButton(onClick = { onEvent(UIEvents.PlayPause) }) { Text(if (state.isPlaying) "Pause" else "Play") }
            TextButton(onClick = { onEvent(UIEvents.ChangePlaybackSpeed) }) { Text("Speed ${state.playbackSpeed}x") }
            // Cycles the mode as (mode + 1) % 3: 0 goes to 1, 1 to 2, and 2 wraps back to 0.
            TextButton(onClick = { onEvent(UIEvents.ChangeRepeatMode((state.repeatMode + 1) % 3)) }) {
                // The label list is indexed by repeatMode, so it must stay in 0..2 or the lookup
                // throws.
                Text("Repeat: " + listOf("Off", "One", "All")[state.repeatMode])
            }
            TextButton(onClick = onTimerScreenOpen) { Text("Timer: $currentTimer") }
            TextButton(onClick = skipSleep) { Text("Stop in 20 min") }
            TextButton(onClick = skipBreathe) { Text("Skip") }
            TextButton(onClick = onFavoriteToggled) { Text(if (isFavorite) "Unfavourite" else "Favourite") }
            // Enabled only while percent is 0 and nothing is downloading, so a finished (100) or
            // running download cannot be started again.
            TextButton(onClick = onDownload, enabled = downloadProgress.percent == 0 && !downloadProgress.isDownloading) {
                Text(if (downloadProgress.isDownloaded) "Downloaded" else "Download")
            }
            TextButton(onClick = onShare) { Text("Share") }
            // Delete appears for items opened from downloads even when downloadProgress does not
            // report them as downloaded.
            if (isFromDownloads || downloadProgress.isDownloaded) TextButton(onClick = onDelete) { Text("Delete") }
        }
        Text(description)
    }
}
