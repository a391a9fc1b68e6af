/*
 * Checks ReferralViewModel's payout field rules through its update methods, reading the flags from
 * referralScreenState. A flag is null while its input is empty or blank; otherwise it is true or
 * false depending on the format. A bank account that breaks these rules only sets a message
 * instead of being sent.
 */
package level.game.level_core.screens.referral

import androidx.test.core.app.ApplicationProvider
import level.game.level_core.data.DataPreferencesManager
import level.game.level_core.data.JwtBuilder
import level.game.level_core.data.UserDataRepository
import level.game.level_core.networking.ApiClient
import level.game.level_core.screens.referral.data.BankAccount
import level.game.level_core.screens.referral.data.ReferralRepository
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The payout fields' rules: null before input, else whether the value is well formed; malformed accounts are not sent. */
@RunWith(RobolectricTestRunner::class)
class ReferralViewModelTest {
    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()
    private val vm = ReferralViewModel(
        ReferralRepository(ApiClient(context)),
        JwtBuilder(context, UserDataRepository(DataPreferencesManager(context))),
    )

    /**
     * Applies the values in order and asserts each flag right after its update, using the input as
     * the failure message.
     */
    private fun cases(update: (String) -> Unit, valid: (ReferralScreenState) -> Boolean?, vararg cases: Pair<String, Boolean?>) =
        cases.forEach { (value, expected) -> update(value); assertEquals(value, expected, valid(vm.referralScreenState.value)) }

    @Test
    fun fieldRules() {
        cases(vm::updateUpiId, { it.isValidUPI }, "" to null, "ravi.k@okhdfc" to true, "ravi@" to false,
            "r@okhdfc" to false, "ravi@ok bank" to false, "ravi@1bank" to false)
        // Lowercase letters are accepted; a 1 as the fifth character and a 10-character code are
        // rejected.
        cases(vm::updateIfscCode, { it.isValidIFSC }, "" to null, "hdfc0001234" to true, "HDFC1001234" to false,
            "HDF00001234" to false, "HDFC000123" to false)
        // Only 9 to 18 digits pass: 8 digits, 19 digits and any letter fail.
        cases(vm::updateBankAccountNumber, { it.isValidAccountNumber }, "" to null, "123456789" to true,
            "123456789012345678" to true, "12345678" to false, "1234567890123456789" to false, "12345678a" to false)
        // A blank name counts as no input and yields null, not false.
        cases(vm::updateBankName, { it.isValidName }, " " to null, "Ravi Kumar" to true, "Ravi2" to false)
    }

    @Test
    fun malformedAccountIsNotSent() {
        // A 4-digit account number is below the 9-digit minimum, so the request is not sent.
        vm.addNewBankAccount(BankAccount(type = "bank", name = "Ravi", accountNumber = "1234", ifscCode = "HDFC0001234"))
        assertEquals("Check the marked fields", vm.referralScreenState.value.message)
    }
}
