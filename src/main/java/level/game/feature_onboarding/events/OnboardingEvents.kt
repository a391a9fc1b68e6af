/*
 * Events the onboarding screens send to OnboardingViewModel.onEvent. The onSuccess and onSaved
 * callbacks run only after the matching backend call succeeds.
 */
package level.game.feature_onboarding.events

import level.game.feature_onboarding.presentation.SignInResult

sealed class OnboardingEvents {
    data class SendOtp(val contact: String) : OnboardingEvents()

    data class VerifyOTP(
        val otp: String,
        val onSuccess: () -> Unit,
        val onGoogleSignIn: () -> Unit,
    ) : OnboardingEvents()

    data class GoogleSignInWithIntent(val signInResult: SignInResult) : OnboardingEvents()

    data class SaveUserDetails(val name: String, val onSaved: () -> Unit) : OnboardingEvents()

    data object DeleteDeferredDeeplinkParams : OnboardingEvents()
}
