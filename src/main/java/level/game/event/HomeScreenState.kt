package level.game.event

import level.game.level_core.domain.User

/**
 * State of the main screen: the signed-in user, whether onboarding is done, the phone/email
 * verification sheet (step 1 asks for the contact, step 2 for the OTP) and the day's quote.
 */
data class HomeScreenState(
    val currentUser: User = User(),
    val areOnboardingTagsSaved: Boolean = false,
    val verificationStep: Int = 1,
    val isForPhone: Boolean = true,
    val startCountDown: Boolean = false,
    val verificationContact: String = "",
    val verificationError: String? = null,
    val isVerifying: Boolean = false,
    val dailyInspirationQuote: String = ""
)
