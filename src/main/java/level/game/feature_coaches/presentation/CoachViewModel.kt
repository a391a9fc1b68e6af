/*
 * Serves the coach details screen. It mirrors the stored user as a StateFlow and loads one coach
 * at a time into coachScreenState through CoachRepository.
 */
package level.game.feature_coaches.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import level.game.feature_coaches.data.Coach
import level.game.feature_coaches.data.CoachRepository
import level.game.level_core.data.JwtBuilder
import level.game.level_core.data.UserDataRepository
import level.game.level_core.domain.User

/** The coach asked for; coach is null while loading and when there is no such coach. */
data class CoachScreenState(val coachId: String = "", val isLoading: Boolean = false, val coach: Coach? = null)

sealed interface CoachDetailsEvent {
    data object Reload : CoachDetailsEvent
}

/** The signed-in user and one coach's details. */
@HiltViewModel
class CoachViewModel @Inject constructor(
    private val coachRepository: CoachRepository,
    private val jwtBuilder: JwtBuilder,
    userDataRepository: UserDataRepository,
) : ViewModel() {

    /**
     * Collection starts eagerly when the view model is created, so the value stays User() until
     * the repository emits.
     */
    val currentUserDetails: StateFlow<User> =
        userDataRepository.getData().stateIn(viewModelScope, SharingStarted.Eagerly, User())

    val coachScreenState = MutableStateFlow(CoachScreenState())

    fun getTheCoachById(coachId: String) {
        // Replaces the whole state before the request starts, which drops any earlier coach.
        coachScreenState.value = CoachScreenState(coachId, isLoading = true)
        viewModelScope.launch {
            // Building a fresh state clears isLoading, whether or not data came back. Each call
            // launches its own request, and whichever request completes last writes the state.
            coachScreenState.value = CoachScreenState(coachId, coach = coachRepository.getCoach(jwtBuilder.createJwt(), coachId).data)
        }
    }
}
