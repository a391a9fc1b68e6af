package level.game.feature_onboarding.events

import level.game.feature_onboarding.presentation.SignInResult

/** What the onboarding screens ask of OnboardingViewModel. */
sealed class OnboardingEvents {
    /** Phone or email chosen on the login options ("phone" or "email"). */
    data class SelectLoginType(val loginType: String) : OnboardingEvents()

    /** The phone number or email typed on the OTP screen. */
    data class EnterContact(val contact: String) : OnboardingEvents()

    data object SendOtp : OnboardingEvents()

    data class VerifyOTP(
        val otp: String,
        val onSuccess: () -> Unit,
        val onGoogleSignIn: () -> Unit,
    ) : OnboardingEvents()

    data class GoogleSignInWithIntent(val signInResult: SignInResult) : OnboardingEvents()

    data class EnterName(val name: String) : OnboardingEvents()

    /** Saves the entered name on the backend and locally, then calls [onSaved]. */
    data class SaveUserDetails(val onSaved: () -> Unit) : OnboardingEvents()

    data object DeleteDeferredDeeplinkParams : OnboardingEvents()
}
