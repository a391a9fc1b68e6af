/*
 * Keeps one ReferralScreenState in a StateFlow. Field setters change it at once and validate
 * against the regexes here; backend actions go through call, which signs each request with a new
 * JWT and merges the answer into the state or records its error. Accounts must pass the same rules
 * before they are saved.
 */
package level.game.level_core.screens.referral

import android.content.Context
import android.content.Intent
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
import level.game.level_core.networking.Resource
import level.game.level_core.networking.Status
import level.game.level_core.screens.referral.data.BankAccount
import level.game.level_core.screens.referral.data.ReferralRepository

/**
 * UPI id: 2 to 256 allowed characters, then @, then a letter followed by 1 to 63 letters or
 * digits; e.g. ab.c@bank1 matches.
 */
private val upiRule = Regex("[A-Za-z0-9._-]{2,256}@[A-Za-z][A-Za-z0-9]{1,63}")
/**
 * IFSC: four capitals, then a 0, then six capitals or digits, e.g. ABCD0123456.
 */
private val ifscRule = Regex("[A-Z]{4}0[A-Z0-9]{6}")
/**
 * Account number: 9 to 18 digits, so 12345678 fails.
 */
private val accountRule = Regex("[0-9]{9,18}")
private val nameRule = Regex("[A-Za-z ]+")

/** null before any input, else whether [value] is well formed. */
private fun check(value: String?, rule: Regex): Boolean? = value?.trim()?.ifEmpty { null }?.let(rule::matches)

/** Referral stats, sharing and redeeming, and the payout accounts and history of the signed-in user. */
@HiltViewModel
class ReferralViewModel @Inject constructor(
    private val referralRepository: ReferralRepository,
    private val jwtBuilder: JwtBuilder,
) : ViewModel() {

    private val _referralScreenState = MutableStateFlow(ReferralScreenState())
    val referralScreenState: StateFlow<ReferralScreenState> = _referralScreenState.asStateFlow()

    // Each request runs in viewModelScope. On success, onData maps the answer onto the newest
    // state; otherwise isLoading is cleared and the backend message, or a generic one, is shown.
    // Parallel requests merge in whatever order they finish.
    private fun <T> call(request: suspend (String) -> Resource<T>, onData: ReferralScreenState.(T?) -> ReferralScreenState) {
        viewModelScope.launch {
            val result = request(jwtBuilder.createJwt())
            _referralScreenState.update {
                if (result.status == Status.SUCCESS) it.onData(result.data)
                else it.copy(isLoading = false, message = result.message ?: "Something went wrong")
            }
        }
    }

    fun getReferralStats(context: Context) {
        // Set before launching, so the screen shows its loading text until the stats arrive or
        // fail; payout methods load alongside.
        _referralScreenState.update { it.copy(isLoading = true) }
        call(referralRepository::getStats) { copy(isLoading = false, referralStats = it) }
        getUpiType()
    }

    /** Reports the share to the backend and, when [shared], opens the share sheet with the code. */
    fun onReferralCodeShared(context: Context, shared: Boolean, userName: String? = null) {
        val code = _referralScreenState.value.referralStats?.referralCode
        // The share sheet opens only when shared is true and a code is known; e.g. without a name
        // the text is Join me: use my referral code ABC12.
        if (shared && code != null) {
            val text = (userName?.let { "$it invites you to join" } ?: "Join me") + ": use my referral code $code"
            val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
            // NEW_TASK lets a non-activity context start the chooser.
            context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
        // The share is reported whatever the value of shared; a null answer keeps the current
        // stats.
        call({ referralRepository.shareCode(it, shared, userName) }) { copy(referralStats = it ?: referralStats) }
    }

    fun redeemReferralCode(code: String) {
        // Blank input only sets a message and sends nothing.
        if (code.isBlank()) return _referralScreenState.update { it.copy(message = "Enter a referral code") }
        call({ referralRepository.redeemCode(it, code.trim()) }) {
            copy(referralStats = it ?: referralStats, message = "Code redeemed")
        }
    }

    fun updateTransactionScreenState(selectedTab: Int) {
        _referralScreenState.update { it.copy(selectedTab = selectedTab) }
    }

    /** Makes [method] ("upi" or "bank") the user's payout method. */
    fun onAddPaymentMethodClicked(context: Context, method: String) {
        call({ referralRepository.choosePaymentMethod(it, method) }) { copy(paymentMethods = it?.methods.orEmpty()) }
    }

    fun getUpiType() {
        call(referralRepository::getPaymentMethods) { copy(paymentMethods = it?.methods.orEmpty()) }
    }

    fun getBankAccountList() {
        call(referralRepository::getBankAccounts) { copy(bankAccounts = it?.accounts.orEmpty()) }
    }

    fun addNewBankAccount(account: BankAccount) = save(account, false)

    fun updateBankAccountList(account: BankAccount) = save(account, true)

    private fun save(account: BankAccount, update: Boolean) {
        // UPI accounts check only the UPI id; others check the holder's name, the number and the
        // IFSC. check trims each value and gives null for empty, so an empty field fails like a
        // malformed one.
        val checks = if (account.type == "upi") listOf(check(account.upiId, upiRule))
        else listOf(check(account.name, nameRule), check(account.accountNumber, accountRule), check(account.ifscCode, ifscRule))
        if (checks.any { it != true }) return _referralScreenState.update { it.copy(message = "Check the marked fields") }
        call({ referralRepository.saveBankAccount(it, account, update) }) {
            // Keeps the previous list when the answer has none.
            copy(bankAccounts = it?.accounts ?: bankAccounts, message = "Account saved")
        }
    }

    fun getAllPaymentHistory() {
        call(referralRepository::getPaymentHistory) { copy(paymentHistory = it?.history.orEmpty()) }
    }

    fun updateUpiId(upiId: String) {
        // Validity stays null while the trimmed input is empty, so no verdict shows before typing.
        _referralScreenState.update { it.copy(upiId = upiId, isValidUPI = check(upiId, upiRule)) }
    }

    fun updateIfscCode(ifscCode: String) {
        // Uppercased before storing and checking, so abcd0123456 typed in lowercase still matches.
        val value = ifscCode.uppercase()
        _referralScreenState.update { it.copy(ifscCode = value, isValidIFSC = check(value, ifscRule)) }
    }

    fun updateBankAccountNumber(number: String) {
        _referralScreenState.update { it.copy(bankAccountNumber = number, isValidAccountNumber = check(number, accountRule)) }
    }

    fun updateBankName(name: String) {
        _referralScreenState.update { it.copy(bankName = name, isValidName = check(name, nameRule)) }
    }

    fun updatePanNumber(panNumber: String) {
        // Uppercased but never validated.
        _referralScreenState.update { it.copy(panNumber = panNumber.uppercase()) }
    }
}
