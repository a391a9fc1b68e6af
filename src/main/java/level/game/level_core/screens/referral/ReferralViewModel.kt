package level.game.level_core.screens.referral

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import level.game.level_core.data.JwtBuilder
import level.game.level_core.networking.Status
import level.game.level_core.screens.referral.data.BankAccount
import level.game.level_core.screens.referral.data.ReferralRepository

/** Referral stats, sharing and redeeming, and the payout accounts and history of the signed-in user. */
@HiltViewModel
class ReferralViewModel @Inject constructor(
    private val referralRepository: ReferralRepository,
    private val jwtBuilder: JwtBuilder,
) : ViewModel() {

    private val _referralScreenState = MutableStateFlow(ReferralScreenState())
    val referralScreenState: StateFlow<ReferralScreenState> = _referralScreenState.asStateFlow()

    fun getReferralStats(context: Context) {
        val appContext = context.applicationContext
        _referralScreenState.update { it.copy(isLoading = true) }
        viewModelScope.launch {
            val result = referralRepository.getStats(jwtBuilder.createJwt())
            if (result.status == Status.SUCCESS) {
                _referralScreenState.update { it.copy(isLoading = false, referralStats = result.data) }
            } else {
                _referralScreenState.update { it.copy(isLoading = false, message = result.message) }
                Toast.makeText(appContext, result.message ?: "Could not load your referrals", Toast.LENGTH_SHORT).show()
            }
        }
        getUpiType()
        getBankAccountList()
    }

    /** Reports the share to the backend and, when [shared], opens the share sheet with the code. */
    fun onReferralCodeShared(context: Context, shared: Boolean, userName: String? = null) {
        val name = userName?.trim()?.ifEmpty { null }
        val knownCode = _referralScreenState.value.referralStats?.referralCode
        if (shared && knownCode != null) shareCode(context, knownCode, name)
        viewModelScope.launch {
            val result = referralRepository.shareCode(jwtBuilder.createJwt(), shared, name)
            if (result.status == Status.SUCCESS) {
                _referralScreenState.update { it.copy(referralStats = result.data ?: it.referralStats) }
                val code = result.data?.referralCode
                if (shared && knownCode == null && code != null) shareCode(context, code, name)
            } else {
                _referralScreenState.update { it.copy(message = result.message) }
            }
        }
    }

    private fun shareCode(context: Context, code: String, userName: String?) {
        val reward = _referralScreenState.value.referralStats?.refereeReward
        val text = buildString {
            append(if (userName != null) "$userName invites you to join. " else "Join me! ")
            append("Use my referral code $code when you sign up")
            if (reward != null) append(" and get ₹$reward")
            append(".")
        }
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        context.startActivity(
            Intent.createChooser(send, "Share your referral code").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    fun redeemReferralCode(code: String) {
        if (code.isBlank()) {
            _referralScreenState.update { it.copy(redeemMessage = "Enter a referral code") }
            return
        }
        viewModelScope.launch {
            val result = referralRepository.redeemCode(jwtBuilder.createJwt(), code.trim())
            if (result.status == Status.SUCCESS) {
                _referralScreenState.update {
                    it.copy(referralStats = result.data ?: it.referralStats, redeemMessage = "Code redeemed")
                }
            } else {
                _referralScreenState.update { it.copy(redeemMessage = result.message ?: "Could not redeem the code") }
            }
        }
    }

    fun updateTransactionScreenState(selectedTab: Int) {
        _referralScreenState.update { it.copy(selectedTab = selectedTab) }
    }

    /** Makes [method] ("upi" or "bank") the user's payout method. */
    fun onAddPaymentMethodClicked(context: Context, method: String) {
        val appContext = context.applicationContext
        viewModelScope.launch {
            val result = referralRepository.choosePaymentMethod(jwtBuilder.createJwt(), method)
            if (result.status == Status.SUCCESS) {
                _referralScreenState.update { it.copy(paymentMethods = result.data?.methods.orEmpty()) }
            } else {
                Toast.makeText(appContext, result.message ?: "Could not choose that payout method", Toast.LENGTH_SHORT)
                    .show()
            }
        }
    }

    /** Loads the payout methods (UPI, bank transfer) the backend offers. */
    fun getUpiType() {
        viewModelScope.launch {
            val result = referralRepository.getPaymentMethods(jwtBuilder.createJwt())
            if (result.status == Status.SUCCESS) {
                _referralScreenState.update { it.copy(paymentMethods = result.data?.methods.orEmpty()) }
            }
        }
    }

    fun getBankAccountList() {
        viewModelScope.launch {
            val result = referralRepository.getBankAccounts(jwtBuilder.createJwt())
            if (result.status == Status.SUCCESS) {
                _referralScreenState.update { it.copy(bankAccounts = result.data?.accounts.orEmpty()) }
            } else {
                _referralScreenState.update { it.copy(message = result.message) }
            }
        }
    }

    fun addNewBankAccount(account: BankAccount) {
        val problem = PayoutValidation.problemWith(account)
        if (problem != null) {
            _referralScreenState.update { it.copy(message = problem) }
            return
        }
        viewModelScope.launch {
            val result = referralRepository.addBankAccount(jwtBuilder.createJwt(), account)
            onAccountsSaved(result.status == Status.SUCCESS, result.data?.accounts, result.message, account.type, "Account added")
        }
    }

    /** Saves a changed payout account (edited fields, or made primary). */
    fun updateBankAccountList(account: BankAccount) {
        val problem = PayoutValidation.problemWith(account)
        if (problem != null) {
            _referralScreenState.update { it.copy(message = problem) }
            return
        }
        viewModelScope.launch {
            val result = referralRepository.updateBankAccount(jwtBuilder.createJwt(), account)
            onAccountsSaved(result.status == Status.SUCCESS, result.data?.accounts, result.message, account.type, "Account updated")
        }
    }

    private fun onAccountsSaved(saved: Boolean, accounts: List<BankAccount>?, error: String?, type: String?, done: String) {
        if (!saved) {
            _referralScreenState.update { it.copy(message = error ?: "Could not save the account") }
            return
        }
        _referralScreenState.update {
            val cleared = when (type) {
                BankAccount.TYPE_UPI -> it.copy(upiId = "", isValidUPI = null)
                BankAccount.TYPE_BANK -> it.copy(
                    bankName = "", isValidName = null, bankAccountNumber = "", isValidAccountNumber = null,
                    ifscCode = "", isValidIFSC = null, panNumber = "",
                )
                else -> it
            }
            cleared.copy(bankAccounts = accounts ?: it.bankAccounts, message = done)
        }
    }

    fun getAllPaymentHistory() {
        _referralScreenState.update { it.copy(isHistoryLoading = true) }
        viewModelScope.launch {
            val result = referralRepository.getPaymentHistory(jwtBuilder.createJwt())
            _referralScreenState.update {
                if (result.status == Status.SUCCESS) {
                    it.copy(isHistoryLoading = false, paymentHistory = result.data?.history.orEmpty())
                } else {
                    it.copy(isHistoryLoading = false, message = result.message)
                }
            }
        }
    }

    fun updateUpiId(upiId: String) {
        _referralScreenState.update { it.copy(upiId = upiId, isValidUPI = PayoutValidation.isValidUpiId(upiId)) }
    }

    fun updateIfscCode(ifscCode: String) {
        val value = ifscCode.uppercase()
        _referralScreenState.update { it.copy(ifscCode = value, isValidIFSC = PayoutValidation.isValidIfsc(value)) }
    }

    fun updateBankAccountNumber(accountNumber: String) {
        _referralScreenState.update {
            it.copy(
                bankAccountNumber = accountNumber,
                isValidAccountNumber = PayoutValidation.isValidAccountNumber(accountNumber),
            )
        }
    }

    fun updateBankName(name: String) {
        _referralScreenState.update { it.copy(bankName = name, isValidName = PayoutValidation.isValidName(name)) }
    }

    fun updatePanNumber(panNumber: String) {
        _referralScreenState.update { it.copy(panNumber = panNumber.uppercase()) }
    }
}
