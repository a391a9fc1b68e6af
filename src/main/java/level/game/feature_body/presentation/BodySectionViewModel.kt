/*
 * Holds the Body tab's workout list and its single opened workout in one StateFlow. Each loader
 * fetches through ActivityRepo inside viewModelScope, using a freshly built JWT, and merges the
 * result into the state.
 */
package level.game.feature_body.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import level.game.level_core.data.JwtBuilder
import level.game.level_core.domain.ActivityRepo
import level.game.level_core.domain.ActivityResponse

sealed interface BodySectionEvents {
    data object ResetState : BodySectionEvents
}

/** The Body tab's workouts (category 1) and the workout opened on its details screen. */
data class BodySectionState(
    val workouts: List<ActivityResponse> = emptyList(),
    val workout: ActivityResponse? = null,
    val message: String? = null,
)

@HiltViewModel
class BodySectionViewModel @Inject constructor(
    private val activityRepo: ActivityRepo,
    private val jwtBuilder: JwtBuilder,
) : ViewModel() {
    private val _bodyState = MutableStateFlow(BodySectionState())
    val bodyState = _bodyState.asStateFlow()

    /**
     * Every event replaces the state with defaults, and ResetState is the only event.
     */
    fun onEvent(event: BodySectionEvents) {
        _bodyState.value = BodySectionState()
    }

    fun getWorkouts() {
        viewModelScope.launch {
            val result = activityRepo.getActivities(jwtBuilder.createJwt(), "1")
            // Null data keeps the previous list, but the message is always overwritten. A failed
            // reload therefore leaves the old workouts alongside the new message.
            _bodyState.update { it.copy(workouts = result.data ?: it.workouts, message = result.message) }
        }
    }

    fun getWorkout(activityId: String) {
        viewModelScope.launch {
            val result = activityRepo.getActivity(jwtBuilder.createJwt(), activityId)
            // Unlike the list, the workout is replaced even when data is null, so a failed load
            // clears the previously opened workout.
            _bodyState.update { it.copy(workout = result.data, message = result.message) }
        }
    }
}
