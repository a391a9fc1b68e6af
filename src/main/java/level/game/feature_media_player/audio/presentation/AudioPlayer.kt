package level.game.feature_media_player.audio.presentation

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.compose.AsyncImagePainter
import level.game.feature_media_player.common.LevelPlayer
import level.game.level_core.constants.DownloadProgress

/**
 * One activity's player: art, title, coach, category, seek bar, transport, speed, repeat, timer,
 * favourite, download, share and delete. Every control calls the callback it is given.
 */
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
    modifier: Modifier = Modifier,
) {
    // The thumb follows the finger while dragging; the seek happens when the drag ends.
    var dragged by remember { mutableStateOf<Float?>(null) }
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        if (backgroundArt.isNotEmpty()) {
            AsyncImage(
                model = backgroundArt,
                contentDescription = "Art",
                contentScale = ContentScale.Crop,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(thumbnailHeight.dp)
            )
        }
        Image(painter = painterState, contentDescription = "Thumbnail", modifier = Modifier.size(64.dp))
        Text(text = category, style = type.labelLarge)
        Text(text = title, style = type.headlineSmall)
        Text(text = coachName, style = type.bodyMedium)
        Slider(
            value = dragged ?: state.progress.coerceIn(0f, 100f),
            onValueChange = {
                dragged = it
                onEvent(UIEvents.UpdateProgress(it))
            },
            onValueChangeFinished = {
                dragged?.let(onSeekTo)
                dragged = null
            },
            valueRange = 0f..100f,
        )
        Text(text = "${formatTime(state.positionMs)} / ${formatTime(state.durationMs)}", style = type.bodySmall)
        when {
            state.error != null -> Text(text = state.error, style = type.bodySmall)
            state.isLoading -> Text(text = "Loading…", style = type.bodySmall)
            hasEnded -> Text(text = "Finished", style = type.bodySmall)
        }
        FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            TextButton(onClick = { onEvent(UIEvents.SeekToPrevious) }) { Text("Previous") }
            TextButton(onClick = { onEvent(UIEvents.SeekBackward) }) { Text("Back 10s") }
            TextButton(onClick = { onEvent(UIEvents.PlayPause) }) { Text(if (state.isPlaying) "Pause" else "Play") }
            TextButton(onClick = { onEvent(UIEvents.SeekForward) }) { Text("Forward 10s") }
            TextButton(onClick = { onEvent(UIEvents.SeekTOoNext) }) { Text("Next") }
        }
        FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            TextButton(onClick = { onEvent(UIEvents.ChangePlaybackSpeed) }) { Text("Speed ${state.playbackSpeed}x") }
            TextButton(onClick = { onEvent(UIEvents.ChangeRepeatMode((state.repeatMode + 1) % 3)) }) {
                Text("Repeat: " + repeatLabel(state.repeatMode))
            }
            TextButton(onClick = onTimerScreenOpen) { Text("Timer: $currentTimer") }
            TextButton(onClick = skipSleep) { Text("Stop in 20 min") }
            TextButton(onClick = skipBreathe) { Text("Skip breathing") }
        }
        FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            IconButton(onClick = onFavoriteToggled) {
                Icon(
                    imageVector = if (isFavorite) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
                    contentDescription = if (isFavorite) "Unfavourite" else "Favourite"
                )
            }
            TextButton(onClick = onDownload, enabled = !downloadProgress.isDownloading && !downloadProgress.isDownloaded) {
                Text(
                    when {
                        downloadProgress.isDownloaded -> "Downloaded"
                        downloadProgress.isDownloading -> "Downloading ${downloadProgress.percent}%"
                        downloadProgress.error != null -> "Download again"
                        else -> "Download"
                    }
                )
            }
            IconButton(onClick = onShare) { Icon(Icons.Default.Share, contentDescription = "Share") }
            if (isFromDownloads || downloadProgress.isDownloaded) {
                IconButton(onClick = onDelete) { Icon(Icons.Default.Delete, contentDescription = "Delete") }
            }
        }
        Text(text = description, style = type.bodyMedium)
    }
}

private fun repeatLabel(repeatMode: Int): String = when (repeatMode) {
    LevelPlayer.REPEAT_MODE_ONE -> "One"
    LevelPlayer.REPEAT_MODE_ALL -> "All"
    else -> "Off"
}

private fun formatTime(ms: Long): String {
    val seconds = (ms / 1000).coerceAtLeast(0)
    return "%d:%02d".format(seconds / 60, seconds % 60)
}
