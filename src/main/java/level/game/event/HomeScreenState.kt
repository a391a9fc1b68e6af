package level.game.event

import level.game.level_core.domain.User

/** Verification step 1 asks for the phone or email, step 2 for the OTP. */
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
