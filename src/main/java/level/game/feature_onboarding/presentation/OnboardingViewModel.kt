/*
 * Turns onboarding events into backend calls through one helper, request. It checks the input,
 * sets isLoading and errorMessage in the shared OnboardingState flow, and runs a success callback.
 * The OTP flow depends on order: SendOtp stores the trimmed contact in otpSentTo, and VerifyOTP
 * later sends that stored contact with the code. A successful verify, Google login or name save
 * writes the user to UserDataRepository before any screen callback runs. loginType is read from
 * the current state at each event, so the sign-in screen must set it before SendOtp.
 */
package level.game.feature_onboarding.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import level.game.feature_onboarding.events.OnboardingEvents
import level.game.level_core.components.LevelContext
import level.game.level_core.components.None
import level.game.level_core.data.JwtBuilder
import level.game.level_core.data.UserDataRepository
import level.game.level_core.domain.AuthRepo
import level.game.level_core.networking.Resource
import level.game.level_core.networking.Status

/** Login by OTP (phone or email) or Google, then the new user's name. */
@HiltViewModel
class OnboardingViewModel @Inject constructor(
    private val authRepo: AuthRepo,
    private val userDataRepository: UserDataRepository,
    private val jwtBuilder: JwtBuilder,
    private val levelContext: LevelContext,
) : ViewModel() {

    private val _onboardingState = MutableStateFlow(OnboardingState())
    val onboardingState: StateFlow<OnboardingState> = _onboardingState.asStateFlow()

    fun onEvent(event: OnboardingEvents) {
        // Read once per event. For SendOtp it picks the blank-input prompt and also tells sendOtp
        // whether the contact is a phone number.
        val isPhone = _onboardingState.value.loginType == "phone"
        when (event) {
            is OnboardingEvents.SendOtp -> request(
                event.contact, "Please enter your " + if (isPhone) "phone number" else "email", "Could not send the OTP",
                { authRepo.sendOtp(it, isPhone) },
            ) { _onboardingState.update { it.copy(otpSentTo = event.contact.trim()) } }

            is OnboardingEvents.VerifyOTP -> request(
                event.otp, "Please enter the OTP", "Wrong OTP, please try again",
                { authRepo.verifyOtp(_onboardingState.value.otpSentTo.orEmpty(), it) },
            ) { userDataRepository.saveUser(it.user); event.onSuccess() }

            is OnboardingEvents.GoogleSignInWithIntent -> request(
                event.signInResult.idToken.orEmpty(), "Google sign-in failed", "Google sign-in failed",
                authRepo::googleLogin,
            ) { userDataRepository.saveUser(it.user) }

            is OnboardingEvents.SaveUserDetails -> request(
                event.name, "Please enter your name", "Could not save your name",
                { authRepo.updateUserName(jwtBuilder.createJwt(), it) },
            ) { userDataRepository.saveUser(userDataRepository.currentUser().copy(name = it.name)); event.onSaved() }

            // Posted, so the navigator called right after this event still reads the link.
            OnboardingEvents.DeleteDeferredDeeplinkParams ->
                viewModelScope.launch(Dispatchers.Main) { levelContext.deferredDeeplinkType = None() }
        }
    }

    /** Refuses a blank [input] with [blank]; else [call]s the backend and hands its answer to [onOk], or shows [failed]. */
    private fun <T> request(
        input: String, blank: String, failed: String, call: suspend (String) -> Resource<T>, onOk: suspend (T) -> Unit,
    ) {
        // Captured once. The copy below keeps this snapshot's other fields, including the shared
        // ipChecked and loginType state objects.
        val state = _onboardingState.value
        // While a request is in flight, every later event that goes through request does nothing,
        // including events of another kind.
        if (state.isLoading) return
        // A blank input shows the event's prompt and starts no call. For example, "   " sent with
        // SendOtp shows "Please enter your email" when loginType is not "phone".
        if (input.isBlank()) return _onboardingState.update { it.copy(errorMessage = blank) }
        // Clears any earlier error as the call starts.
        _onboardingState.value = state.copy(isLoading = true, errorMessage = null)
        viewModelScope.launch {
            // Any status other than SUCCESS counts as failure, even if data is present.
            val data = call(input.trim()).takeIf { it.status == Status.SUCCESS }?.data
            // isLoading is cleared before onOk runs, and the failure message is set only when data
            // is null.
            _onboardingState.update { it.copy(isLoading = false, errorMessage = failed.takeIf { data == null }) }
            // onOk is a suspend function run inside this coroutine, so the saveUser calls in the
            // callbacks may suspend.
            data?.let { onOk(it) }
        }
    }
}
