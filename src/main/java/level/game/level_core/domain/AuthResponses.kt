/*
 * Answer shapes for AuthRepo's OTP send, sign-in and plan requests.
 */
package level.game.level_core.domain

data class OtpResponse(val sent: Boolean)

data class LoginResponse(val user: User, val isNewUser: Boolean)

data class PlanResponse(val isPremium: Boolean, val planName: String?)
