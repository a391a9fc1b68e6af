package level.game.level_core.screens.referral

import level.game.level_core.screens.referral.data.BankAccount
import level.game.level_core.screens.referral.data.PaymentHistoryItem
import level.game.level_core.screens.referral.data.PaymentMethod
import level.game.level_core.screens.referral.data.ReferralStats

/**
 * State of the referral screen and the payout page. The isValid* flags are null until the field has input.
 * selectedTab 0 is "Referral Information", 1 "My Referrals".
 */
data class ReferralScreenState(
    val isLoading: Boolean = false,
    val referralStats: ReferralStats? = null,
    val selectedTab: Int = 0,
    val paymentMethods: List<PaymentMethod> = emptyList(),
    val bankAccounts: List<BankAccount> = emptyList(),
    val paymentHistory: List<PaymentHistoryItem> = emptyList(),
    val isHistoryLoading: Boolean = false,
    val upiId: String = "",
    val isValidUPI: Boolean? = null,
    val bankName: String = "",
    val isValidName: Boolean? = null,
    val bankAccountNumber: String = "",
    val isValidAccountNumber: Boolean? = null,
    val ifscCode: String = "",
    val isValidIFSC: Boolean? = null,
    val panNumber: String = "",
    val redeemMessage: String? = null,
    val message: String? = null,
)
