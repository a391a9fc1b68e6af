/*
 * Callback usable wherever an (ActivityResponse) -> Unit is expected: when a series item is
 * picked, it resumes audio if stopped, clears the shared first-play flag, passes the item to the
 * meditation view model, then resets the audio completed flag.
 */
package level.game.utils

import android.util.Log

import androidx.compose.runtime.MutableState

import level.game.feature_media_player.audio.presentation.AudioViewModel
import level.game.feature_mind.presentation.states.MeditationScreenEvents
import level.game.feature_mind.presentation.viewmodels.MeditationViewModel
import level.game.level_core.domain.ActivityResponse

class SeriesItemPlayedHandler(
    private val audioPlayerViewModel: AudioViewModel,
    private val meditationViewModel: MeditationViewModel,
    private val isFirstPlayState: MutableState<Boolean>
) : (ActivityResponse) -> Unit {
    override fun invoke(response: ActivityResponse) {
        Log.d("LevelPlayerListener", "onSeriesItemPlayed: ${response.activityUrl}")
        // Toggling only when not playing keeps a track that is already running from being paused.
        if (!audioPlayerViewModel.isPlaying()) {
            audioPlayerViewModel.playOrPause()
        }

        isFirstPlayState.value = false
        
        meditationViewModel.onEvent(MeditationScreenEvents.OnSeriesItemPlayed(response))

        audioPlayerViewModel.setIsCompletedToFalse()
    }
}
