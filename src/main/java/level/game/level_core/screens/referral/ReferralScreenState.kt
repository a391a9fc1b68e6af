package level.game.level_core.screens.referral

import level.game.level_core.screens.referral.data.BankAccount
import level.game.level_core.screens.referral.data.PaymentHistoryItem
import level.game.level_core.screens.referral.data.PaymentMethod
import level.game.level_core.screens.referral.data.ReferralStats

/** The referral screen and payout page; each isValid* is null until its field has input. */
data class ReferralScreenState(
    val isLoading: Boolean = false,
    val referralStats: ReferralStats? = null,
    val selectedTab: Int = 0,
    val paymentMethods: List<PaymentMethod> = emptyList(),
    val bankAccounts: List<BankAccount> = emptyList(),
    val paymentHistory: List<PaymentHistoryItem> = emptyList(),
    val upiId: String = "",
    val isValidUPI: Boolean? = null,
    val bankName: String = "",
    val isValidName: Boolean? = null,
    val bankAccountNumber: String = "",
    val isValidAccountNumber: Boolean? = null,
    val ifscCode: String = "",
    val isValidIFSC: Boolean? = null,
    val panNumber: String = "",
    val message: String? = null,
)
