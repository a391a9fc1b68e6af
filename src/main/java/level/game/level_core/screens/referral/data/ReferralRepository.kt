/*
 * Each call here maps to one ApiClient get or post on a "referral/..." path, with the caller's JWT
 * passed through and the Resource from the client returned unchanged. Reads and writes of payment
 * methods share one path, and bank accounts share another. Nothing is cached or retried here.
 */
package level.game.level_core.screens.referral.data

import javax.inject.Inject
import javax.inject.Singleton
import level.game.level_core.networking.ApiClient
import level.game.level_core.networking.Resource

/** The referral and payout endpoints of the backend. */
@Singleton
class ReferralRepository @Inject constructor(private val api: ApiClient) {
    suspend fun getStats(jwt: String): Resource<ReferralStats> = api.get("referral/stats", jwt)

    /**
     * The body map holds userName even when it is null, next to the shared flag.
     */
    suspend fun shareCode(jwt: String, shared: Boolean, userName: String?): Resource<ReferralStats> =
        api.post("referral/share", jwt, mapOf("shared" to shared, "userName" to userName))

    suspend fun redeemCode(jwt: String, code: String): Resource<ReferralStats> =
        api.post("referral/redeem", jwt, mapOf("code" to code))

    suspend fun getPaymentMethods(jwt: String): Resource<PaymentMethodsResponse> =
        api.get("referral/payment-methods", jwt)

    suspend fun choosePaymentMethod(jwt: String, method: String): Resource<PaymentMethodsResponse> =
        api.post("referral/payment-methods", jwt, mapOf("method" to method))

    suspend fun getBankAccounts(jwt: String): Resource<BankAccountsResponse> = api.get("referral/bank-accounts", jwt)

    /**
     * The update flag only chooses the path: true posts to "referral/bank-accounts/update", false
     * posts to "referral/bank-accounts". In both cases the whole account object is the body.
     */
    suspend fun saveBankAccount(jwt: String, account: BankAccount, update: Boolean): Resource<BankAccountsResponse> =
        api.post(if (update) "referral/bank-accounts/update" else "referral/bank-accounts", jwt, account)

    suspend fun getPaymentHistory(jwt: String): Resource<PaymentHistoryResponse> =
        api.get("referral/payment-history", jwt)
}
