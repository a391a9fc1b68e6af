package level.game.level_core.screens.referral.data

/** The signed-in user's referral code and what it has earned, as the backend computes them. */
data class ReferralStats(
    val referralCode: String? = null,
    val totalReferrals: Int? = null,
    val totalEarned: Int? = null,
    val balance: Int? = null,
    val shareCount: Int? = null,
    val redeemedCode: String? = null,
    val referredUsers: List<ReferredUser>? = null,
)

data class ReferredUser(val name: String? = null, val joinedOn: String? = null)

/** A payout method the backend offers ("upi" or "bank"); preferred is the user's choice. */
data class PaymentMethod(val type: String? = null, val name: String? = null, val preferred: Boolean? = null)

/** A payout account: a UPI id (type "upi") or a bank account (type "bank"). */
data class BankAccount(
    val id: String? = null,
    val type: String? = null,
    val upiId: String? = null,
    val accountNumber: String? = null,
    val ifscCode: String? = null,
    val name: String? = null,
    val panNumber: String? = null,
    val isPrimary: Boolean? = null,
)

/** One entry of the rewards history: a reward credited ("credit") or a payout ("payout"). */
data class PaymentHistoryItem(
    val title: String? = null,
    val amount: Int? = null,
    val type: String? = null,
    val date: String? = null,
)

data class PaymentMethodsResponse(val methods: List<PaymentMethod>? = null)

data class BankAccountsResponse(val accounts: List<BankAccount>? = null)

data class PaymentHistoryResponse(val history: List<PaymentHistoryItem>? = null)
