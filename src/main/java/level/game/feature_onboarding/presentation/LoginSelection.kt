/*
 * The three login options, in the order the sign-in screen shows them.
 */
package level.game.feature_onboarding.presentation

enum class LoginSelection { GOOGLE, PHONE, EMAIL }
