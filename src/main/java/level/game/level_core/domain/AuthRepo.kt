/*
 * Maps each auth and account call onto ApiClient. The sign-in calls pass null for the JWT, while
 * the account calls pass the caller's token. POST calls send their fields as a map body.
 */
package level.game.level_core.domain

import javax.inject.Inject
import javax.inject.Singleton
import level.game.level_core.networking.ApiClient
import level.game.level_core.networking.Resource

/** Sign-in by OTP or Google, and the signed-in user's account, contacts and plan. */
@Singleton
class AuthRepo @Inject constructor(private val api: ApiClient) {
    suspend fun sendOtp(contact: String, isPhone: Boolean): Resource<OtpResponse> =
        api.post("auth/otp/send", null, mapOf("contact" to contact, "isPhone" to isPhone))

    suspend fun verifyOtp(contact: String, otp: String): Resource<LoginResponse> =
        api.post("auth/otp/verify", null, mapOf("contact" to contact, "otp" to otp))

    suspend fun googleLogin(idToken: String): Resource<LoginResponse> =
        api.post("auth/google", null, mapOf("idToken" to idToken))

    suspend fun updateUserName(jwt: String, name: String): Resource<User> =
        api.post("user/name", jwt, mapOf("name" to name))

    suspend fun verifyContact(jwt: String, contact: String, otp: String): Resource<User> =
        api.post("user/verify-contact", jwt, mapOf("contact" to contact, "otp" to otp))

    suspend fun getCurrentUser(jwt: String): Resource<User> = api.get("user", jwt)

    suspend fun getPlan(jwt: String): Resource<PlanResponse> = api.get("user/plan", jwt)
}
