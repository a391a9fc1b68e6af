package level.game.feature_onboarding.presentation

/** The sign-in ways offered on the login options screen. */
enum class LoginSelection {
    GOOGLE,
    PHONE,
    EMAIL,
}
