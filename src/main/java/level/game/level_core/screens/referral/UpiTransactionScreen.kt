/*
 * Lays out the payout page from ReferralScreenState as two collapsible sections, one for UPI ids
 * and one for bank accounts. Each lists the saved accounts of its type above an entry form whose
 * fields echo state values and report edits through callbacks. Both forms submit through
 * onAddBankAccount with a BankAccount typed upi or bank.
 */
package level.game.level_core.screens.referral

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.unit.dp
import level.game.level_core.data.EventHelper
import level.game.level_core.screens.referral.data.BankAccount

/** The payout page: a UPI and a bank section, one open at a time, each with its accounts and a form to add one. */
@Composable
fun UpiTransactionScreen(
    eventHelper: EventHelper,
    backButtonClick: () -> Unit,
    referralState: ReferralScreenState,
    updateTransactionScreenState: (Int) -> Unit,
    getUpiList: () -> Unit,
    getUpiType: () -> Unit,
    onEditUpi: (BankAccount) -> Unit,
    onAddBankAccount: (BankAccount) -> Unit,
    onEditIfsc: (String) -> Unit,
    onPanChange: (String) -> Unit,
    onChangeBankName: (String) -> Unit,
    onChangeAccountNumber: (String) -> Unit,
    onChangeUpiId: (String) -> Unit,
    onClickRewardsHistory: () -> Unit,
) {
    // Open flags live here, not in state; each expand handler gets its own section's flag and the
    // other's.
    val upiOpen = remember { mutableStateOf(false) }
    val bankOpen = remember { mutableStateOf(false) }
    val s = referralState
    Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp)) {
        IconButton(backButtonClick) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") }
        Section("UPI", upiOpen, UpiExpandedChange(upiOpen, bankOpen), s, "upi", onEditUpi) {
            Field(s.upiId, onChangeUpiId, "UPI id", s.isValidUPI, { UpiValidationIcon(s.isValidUPI)() })
            // The id is sent trimmed, as the state holds it.
            Button({ onAddBankAccount(BankAccount(type = "upi", upiId = s.upiId.trim())) }) { Text("Add UPI id") }
        }
        Section("Bank account", bankOpen, BankExpandedChange(bankOpen, upiOpen), s, "bank", onEditUpi) {
            Field(s.bankName, onChangeBankName, "Account holder's name", s.isValidName, { NetBankingNameIcon(s.isValidName)() })
            Field(
                s.bankAccountNumber, onChangeAccountNumber, "Account number", s.isValidAccountNumber,
                { NetBankingAccountNumberIcon(s.isValidAccountNumber)() },
            )
            Field(s.ifscCode, onEditIfsc, "IFSC code", s.isValidIFSC, { NetBankingIfscIcon(s.isValidIFSC)() })
            // Without validity and with an empty icon, PAN gets no valid/invalid description.
            Field(s.panNumber, onPanChange, "PAN (optional)", null) {}
            Button({
                // A blank PAN is sent as null, not as an empty string.
                onAddBankAccount(
                    BankAccount(
                        type = "bank", name = s.bankName.trim(), accountNumber = s.bankAccountNumber.trim(),
                        ifscCode = s.ifscCode.trim(), panNumber = s.panNumber.trim().ifEmpty { null },
                    )
                )
            }) { Text("Add bank account") }
        }
        // The last action's result or error shows under both sections.
        s.message?.let { Text(it) }
        Button(onClickRewardsHistory) { Text("Rewards History") }
    }
}

/**
 * Section toggles through onOpenChange rather than writing open, so the caller decides how the two
 * sections interact.
 */
@Composable
private fun Section(
    title: String,
    open: MutableState<Boolean>,
    onOpenChange: (Boolean) -> Unit,
    state: ReferralScreenState,
    type: String,
    onEdit: (BankAccount) -> Unit,
    form: @Composable () -> Unit,
) {
    TextButton({ onOpenChange(!open.value) }) { Text(title + if (open.value) " ▲" else " ▼") }
    // A closed section shows only its header, with no accounts and no form.
    if (!open.value) return
    // Accounts are picked from the one shared list by type, so each section shows only its own
    // kind.
    state.bankAccounts.filter { it.type == type }.forEach {
        // Null parts are skipped; e.g. a bank account shows name · number · IFSC.
        Text(listOfNotNull(it.upiId, it.name, it.accountNumber, it.ifscCode).joinToString(" · "))
        // Making an account primary sends a copy marked primary through onEdit; the current
        // primary shows a label instead.
        if (it.isPrimary == true) Text("Primary")
        else TextButton({ onEdit(it.copy(isPrimary = true)) }) { Text("Make primary") }
    }
    form()
}

/** A payout field whose status icon is also given to accessibility services as valid/invalid. */
@Composable
private fun Field(value: String, onChange: (String) -> Unit, label: String, valid: Boolean?, icon: @Composable () -> Unit) {
    // With valid null, no state description is set.
    OutlinedTextField(
        value, onChange,
        Modifier.fillMaxWidth().semantics { valid?.let { stateDescription = if (it) "valid" else "invalid" } },
        label = { Text(label) }, trailingIcon = icon, singleLine = true,
    )
}
