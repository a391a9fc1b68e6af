/*
 * Dispatches each audio-screen UI event to the matching AudioViewModel action, and for speed and
 * repeat-mode changes also writes the new value into the observable audio state.
 */
package level.game.feature_media_player.audio.presentation

import kotlinx.coroutines.flow.update
import level.game.feature_media_player.common.PlayerEvents

internal suspend fun AudioViewModel.handleAudioUiEvents(uiEvents: UIEvents) {
    when (uiEvents) {
        UIEvents.SeekToPrevious -> goBackward()
        UIEvents.Forward -> forward()
        UIEvents.SeekToNext -> seekToNext()
        is UIEvents.PlayPause -> playOrPause()
        is UIEvents.SeekTo -> seekTo(uiEvents.position)
        is UIEvents.SelectedAudioChange -> selectedIndexChanged(uiEvents.index)
        is UIEvents.UpdateProgress -> updateProgress(uiEvents.newProgress)
        UIEvents.ChangePlaybackSpeed -> {
            // Cycle to the next playback speed, wrapping around to the first one
            val currentIndex = playbackSpeeds.indexOf(currentPlaybackSpeed)
            // If the current speed is missing from the list, indexOf gives -1 and this yields 0.
            // With four speeds and current index 3, it wraps back to 0.
            val nextIndex = if (currentIndex < playbackSpeeds.size - 1) currentIndex + 1 else 0
            changePlaybackState(playbackSpeeds[nextIndex].toFloat())
            // The state stores the same speed that was passed to changePlaybackState, so the UI
            // shows what the player was given.
            _observableAudioState.update {
                it.copy(
                    playbackSpeed = playbackSpeeds[nextIndex].toFloat()
                )
            }
        }

        UIEvents.SeekForward -> seekForward()
        UIEvents.SeekBackward -> seekBackward()
        is UIEvents.ChangeRepeatMode -> {
            changeRepeatMode(uiEvents.repeatMode)
            _observableAudioState.update {
                it.copy(
                    repeatMode = uiEvents.repeatMode
                )
            }
            // The repeat mode is also forwarded to levelPlayer, after the local state update.
            levelPlayer.onPlayerEvents(PlayerEvents.ChangeRepeatMode(uiEvents.repeatMode))
        }

    }
}
