package level.game.level_core.screens.referral

import level.game.level_core.screens.referral.data.BankAccount

/**
 * The rules the payout fields' status icons show: null before any input, else whether the value is well formed.
 */
internal object PayoutValidation {
    private val upiId = Regex("^[A-Za-z0-9._-]{2,256}@[A-Za-z][A-Za-z0-9]{1,63}$")
    private val ifsc = Regex("^[A-Z]{4}0[A-Z0-9]{6}$")
    private val accountNumber = Regex("^[0-9]{9,18}$")
    private val name = Regex("^[A-Za-z ]+$")

    fun isValidUpiId(value: String): Boolean? = value.trim().ifEmpty { null }?.let { upiId.matches(it) }

    fun isValidIfsc(value: String): Boolean? = value.trim().ifEmpty { null }?.let { ifsc.matches(it) }

    fun isValidAccountNumber(value: String): Boolean? =
        value.trim().ifEmpty { null }?.let { accountNumber.matches(it) }

    fun isValidName(value: String): Boolean? =
        value.trim().ifEmpty { null }?.let { name.matches(it) }

    /** What is wrong with the account, or null when it is well formed. */
    fun problemWith(account: BankAccount): String? = when (account.type) {
        BankAccount.TYPE_UPI ->
            if (isValidUpiId(account.upiId.orEmpty()) == true) null else "Enter a valid UPI id (name@bank)"
        BankAccount.TYPE_BANK -> when {
            isValidName(account.name.orEmpty()) != true -> "Enter the account holder's name (letters and spaces)"
            isValidAccountNumber(account.accountNumber.orEmpty()) != true -> "Enter a valid account number (9 to 18 digits)"
            isValidIfsc(account.ifscCode.orEmpty()) != true -> "Enter a valid IFSC code"
            else -> null
        }
        else -> "Choose UPI or bank account"
    }
}
