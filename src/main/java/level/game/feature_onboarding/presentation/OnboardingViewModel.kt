package level.game.feature_onboarding.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import level.game.feature_onboarding.events.OnboardingEvents
import level.game.level_core.components.LevelContext
import level.game.level_core.components.None
import level.game.level_core.data.JwtBuilder
import level.game.level_core.data.UserDataRepository
import level.game.level_core.domain.AuthRepo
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
        when (event) {
            is OnboardingEvents.SelectLoginType -> {
                _onboardingState.value.loginType = event.loginType
                _onboardingState.update { it.copy(errorMessage = null) }
            }

            is OnboardingEvents.EnterContact -> _onboardingState.update {
                it.copy(contact = event.contact, otpSent = false, errorMessage = null)
            }

            OnboardingEvents.SendOtp -> sendOtp()
            is OnboardingEvents.VerifyOTP -> verifyOtp(event.otp, event.onSuccess)
            is OnboardingEvents.GoogleSignInWithIntent -> googleSignIn(event.signInResult)
            is OnboardingEvents.EnterName -> _onboardingState.update {
                it.copy(name = event.name, errorMessage = null)
            }

            is OnboardingEvents.SaveUserDetails -> saveUserDetails(event.onSaved)
            OnboardingEvents.DeleteDeferredDeeplinkParams -> {
                // Posted to the main queue, so the navigator called right after this event still reads the link.
                viewModelScope.launch(Dispatchers.Main) { levelContext.deferredDeeplinkType = None() }
            }
        }
    }

    private fun isPhone() = _onboardingState.value.loginType == "phone"

    private fun sendOtp() {
        val state = _onboardingState.value
        val contact = state.contact.trim()
        if (state.isLoading) return
        if (contact.isEmpty()) {
            val field = if (isPhone()) "phone number" else "email"
            _onboardingState.update { it.copy(errorMessage = "Please enter your $field") }
            return
        }
        _onboardingState.update { it.copy(isLoading = true, errorMessage = null) }
        viewModelScope.launch {
            val result = authRepo.sendOtp(contact, isPhone())
            _onboardingState.update {
                if (result.status == Status.SUCCESS && result.data?.sent == true) {
                    it.copy(isLoading = false, otpSent = true)
                } else {
                    it.copy(isLoading = false, errorMessage = result.message ?: "Could not send the OTP")
                }
            }
        }
    }

    private fun verifyOtp(otp: String, onSuccess: () -> Unit) {
        val state = _onboardingState.value
        if (state.isLoading) return
        if (!state.otpSent) {
            _onboardingState.update { it.copy(errorMessage = "Please send the OTP first") }
            return
        }
        if (otp.isBlank()) {
            _onboardingState.update { it.copy(errorMessage = "Please enter the OTP") }
            return
        }
        _onboardingState.update { it.copy(isLoading = true, errorMessage = null) }
        viewModelScope.launch {
            val result = authRepo.verifyOtp(state.contact.trim(), otp.trim())
            val login = result.data
            if (result.status == Status.SUCCESS && login != null) {
                userDataRepository.saveUser(login.user)
                _onboardingState.update { it.copy(isLoading = false, name = login.user.name.orEmpty()) }
                onSuccess()
            } else {
                _onboardingState.update { it.copy(isLoading = false, errorMessage = "Wrong OTP, please try again") }
            }
        }
    }

    private fun googleSignIn(signInResult: SignInResult) {
        val idToken = signInResult.idToken
        if (idToken == null) {
            _onboardingState.update { it.copy(errorMessage = signInResult.errorMessage ?: "Google sign-in failed") }
            return
        }
        _onboardingState.update { it.copy(isLoading = true, errorMessage = null) }
        viewModelScope.launch {
            val result = authRepo.googleLogin(idToken)
            val login = result.data
            if (result.status == Status.SUCCESS && login != null) {
                userDataRepository.saveUser(login.user)
                _onboardingState.update { it.copy(isLoading = false, name = login.user.name.orEmpty()) }
            } else {
                _onboardingState.update {
                    it.copy(isLoading = false, errorMessage = result.message ?: "Google sign-in failed")
                }
            }
        }
    }

    private fun saveUserDetails(onSaved: () -> Unit) {
        val state = _onboardingState.value
        val name = state.name.trim()
        if (state.isLoading) return
        if (name.isEmpty()) {
            _onboardingState.update { it.copy(errorMessage = "Please enter your name") }
            return
        }
        _onboardingState.update { it.copy(isLoading = true, errorMessage = null) }
        viewModelScope.launch {
            val result = authRepo.updateUserName(jwtBuilder.createJwt(), name)
            if (result.status == Status.SUCCESS) {
                val user = userDataRepository.getData().first()
                userDataRepository.saveUser(user.copy(name = result.data?.name ?: name))
                _onboardingState.update { it.copy(isLoading = false) }
                onSaved()
            } else {
                _onboardingState.update {
                    it.copy(isLoading = false, errorMessage = result.message ?: "Could not save your name")
                }
            }
        }
    }
}
