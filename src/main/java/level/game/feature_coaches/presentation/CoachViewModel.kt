package level.game.feature_coaches.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import level.game.feature_coaches.data.CoachRepository
import level.game.level_core.data.JwtBuilder
import level.game.level_core.data.UserDataRepository
import level.game.level_core.domain.User
import level.game.level_core.networking.Status

/** The signed-in user and one coach's details. */
@HiltViewModel
class CoachViewModel @Inject constructor(
    private val coachRepository: CoachRepository,
    private val jwtBuilder: JwtBuilder,
    userDataRepository: UserDataRepository,
) : ViewModel() {

    val currentUserDetails: StateFlow<User> =
        userDataRepository.getData().stateIn(viewModelScope, SharingStarted.Eagerly, User())

    private val _coachScreenState = MutableStateFlow(CoachScreenState())
    val coachScreenState: StateFlow<CoachScreenState> = _coachScreenState.asStateFlow()

    fun getTheCoachById(coachId: String) {
        if (coachId.isBlank()) {
            _coachScreenState.value = CoachScreenState(coachId = coachId, error = "No coach was given")
            return
        }
        _coachScreenState.value = CoachScreenState(coachId = coachId, isLoading = true)
        viewModelScope.launch {
            val result = coachRepository.getCoach(jwtBuilder.createJwt(), coachId)
            _coachScreenState.value = if (result.status == Status.SUCCESS && result.data != null) {
                CoachScreenState(coachId = coachId, coach = result.data)
            } else {
                CoachScreenState(coachId = coachId, error = result.message)
            }
        }
    }
}
