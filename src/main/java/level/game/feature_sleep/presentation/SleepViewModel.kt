/*
 * Holds the sleep lists and the player's stop settings as StateFlows. load starts two independent
 * coroutines, one for recently played items and one for the sleep activities. Each writes only its
 * own field through update, so neither overwrites the other. setTimer and setSkipSleep only store
 * what the player sets; nothing here counts down or stops audio.
 */
package level.game.feature_sleep.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import level.game.level_core.data.JwtBuilder
import level.game.level_core.domain.ActivityRepo
import level.game.level_core.domain.ActivityResponse
import level.game.level_core.domain.AudioStoppageTime

/** The sleep lists, and the sleep player's timer and twenty-minute stop. */
@HiltViewModel
class SleepViewModel @Inject constructor(
    private val activityRepo: ActivityRepo,
    private val jwtBuilder: JwtBuilder,
) : ViewModel() {

    /**
     * Both lists start empty and stay empty until a fetch returns data.
     */
    data class SleepState(
        val sleepActivities: List<ActivityResponse> = emptyList(),
        val recentlyPlayed: List<ActivityResponse> = emptyList(),
    )

    private val _sleepState = MutableStateFlow(SleepState())
    val sleepState: StateFlow<SleepState> = _sleepState

    private val _timer = MutableStateFlow<AudioStoppageTime?>(null)
    val timer: StateFlow<AudioStoppageTime?> = _timer

    private val _skipSleep = MutableStateFlow(false)

    /** True while the twenty-minute stop is set. */
    val skipSleep: StateFlow<Boolean> = _skipSleep

    fun load() {
        loadRecentlyPlayedSleep()
        viewModelScope.launch {
            // A fetch with null data leaves the current list unchanged.
            activityRepo.getActivities(jwtBuilder.createJwt(), SLEEP).data?.let { a -> _sleepState.update { it.copy(sleepActivities = a) } }
        }
    }

    /**
     * Can be called on its own to refresh only the recently played list.
     */
    fun loadRecentlyPlayedSleep() {
        viewModelScope.launch {
            activityRepo.getRecentlyPlayed(jwtBuilder.createJwt(), SLEEP).data?.let { r -> _sleepState.update { it.copy(recentlyPlayed = r) } }
        }
    }

    /**
     * Null clears the timer.
     */
    fun setTimer(time: AudioStoppageTime?) {
        _timer.value = time
    }

    fun setSkipSleep(enabled: Boolean) {
        _skipSleep.value = enabled
    }

    private companion object {
        /**
         * Sent to both ActivityRepo calls for the Sleep lists, like the Mind constant in
         * MeditationViewModel.
         */
        const val SLEEP = "5"
    }
}
