package level.game.feature_sleep.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import level.game.level_core.data.JwtBuilder
import level.game.level_core.domain.ActivityRepo
import level.game.level_core.domain.ActivityResponse
import level.game.level_core.domain.AudioStoppageTime
import level.game.level_core.networking.Status

/** The sleep main screen's lists and the sleep player's activity, timer and favourites. */
@HiltViewModel
class SleepViewModel @Inject constructor(
    private val activityRepo: ActivityRepo,
    private val jwtBuilder: JwtBuilder,
) : ViewModel() {

    data class SleepState(
        val sleepActivities: List<ActivityResponse> = emptyList(),
        val recentlyPlayed: List<ActivityResponse> = emptyList(),
        val isLoading: Boolean = false,
        val error: String? = null,
    )

    private val _sleepState = MutableStateFlow(SleepState())
    val sleepState: StateFlow<SleepState> = _sleepState.asStateFlow()

    private val _currentActivity = MutableStateFlow<ActivityResponse?>(null)

    /** The sleep activity the player shows. */
    val currentActivity: StateFlow<ActivityResponse?> = _currentActivity.asStateFlow()

    private val _activityError = MutableStateFlow<String?>(null)
    val activityError: StateFlow<String?> = _activityError.asStateFlow()

    private val _timer = MutableStateFlow<AudioStoppageTime?>(null)

    /** The sleep timer the user chose, or null. */
    val timer: StateFlow<AudioStoppageTime?> = _timer.asStateFlow()

    private val _skipSleep = MutableStateFlow(false)

    /** True while the twenty-minute stop is set. */
    val skipSleep: StateFlow<Boolean> = _skipSleep.asStateFlow()

    private val _favoriteIds = MutableStateFlow<Set<Int>>(emptySet())
    val favoriteIds: StateFlow<Set<Int>> = _favoriteIds.asStateFlow()

    fun loadSleepActivities() {
        _sleepState.update { it.copy(isLoading = true) }
        viewModelScope.launch {
            val result = activityRepo.getActivities(jwtBuilder.createJwt(), SLEEP_CATEGORY)
            val items = result.data
            _sleepState.update {
                if (result.status == Status.SUCCESS && items != null) {
                    it.copy(sleepActivities = items, isLoading = false, error = null)
                } else {
                    it.copy(isLoading = false, error = result.message ?: "Could not load sleep stories")
                }
            }
        }
    }

    /** Reloads the sleep activities the user played last. */
    fun loadRecentlyPlayedSleep() {
        viewModelScope.launch {
            val result = activityRepo.getRecentlyPlayed(jwtBuilder.createJwt(), SLEEP_CATEGORY)
            val items = result.data
            if (result.status == Status.SUCCESS && items != null) {
                _sleepState.update { it.copy(recentlyPlayed = items) }
            }
        }
    }

    fun loadActivity(activityId: String) {
        _activityError.value = null
        viewModelScope.launch {
            val result = activityRepo.getActivity(jwtBuilder.createJwt(), activityId)
            val activity = result.data
            if (result.status == Status.SUCCESS && activity != null) {
                _currentActivity.value = activity
            } else {
                _activityError.value = result.message ?: "Could not load this sleep story"
            }
        }
    }

    fun setTimer(time: AudioStoppageTime?) {
        _timer.value = time
    }

    fun setSkipSleep(enabled: Boolean) {
        _skipSleep.value = enabled
    }

    fun toggleFavorite(activityId: Int?) {
        if (activityId == null) return
        _favoriteIds.update { if (activityId in it) it - activityId else it + activityId }
    }

    private companion object {
        const val SLEEP_CATEGORY = "5"
    }
}
