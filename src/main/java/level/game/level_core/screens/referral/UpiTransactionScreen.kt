package level.game.level_core.screens.referral

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import level.game.level_core.data.EventHelper
import level.game.level_core.screens.referral.data.BankAccount

/**
 * The payout page: a UPI section and a bank section (one open at a time), each with its fields, their status
 * icons and the saved accounts of its kind; adding or editing an account; and the rewards history.
 * updateTransactionScreenState is taken for the shared signature; this page has no tabs.
 */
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
    val isUPIExpanded = remember { mutableStateOf(false) }
    val isBankExpanded = remember { mutableStateOf(false) }
    val onUpiExpandedChange = remember { UpiExpandedChange(isUPIExpanded, isBankExpanded) }
    val onBankExpandedChange = remember { BankExpandedChange(isBankExpanded, isUPIExpanded) }
    var editingUpi by remember { mutableStateOf<BankAccount?>(null) }
    var editingBank by remember { mutableStateOf<BankAccount?>(null) }
    val methodName = { type: String, default: String ->
        referralState.paymentMethods.firstOrNull { it.type == type }?.name ?: default
    }

    LaunchedEffect(Unit) { getUpiType() }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = backButtonClick) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
            }
            Text("Payout details", style = MaterialTheme.typography.titleLarge)
        }

        SectionHeader(methodName(BankAccount.TYPE_UPI, "UPI"), isUPIExpanded, onUpiExpandedChange)
        if (isUPIExpanded.value) {
            referralState.bankAccounts.filter { it.type == BankAccount.TYPE_UPI }.forEach { account ->
                AccountRow(account) {
                    editingUpi = account
                    onChangeUpiId(account.upiId.orEmpty())
                }
            }
            OutlinedTextField(
                value = referralState.upiId,
                onValueChange = onChangeUpiId,
                label = { Text("UPI id (name@bank)") },
                singleLine = true,
                trailingIcon = { UpiValidationIcon(referralState.isValidUPI)() },
                modifier = Modifier.fillMaxWidth(),
            )
            val upiBeingEdited = editingUpi
            Button(onClick = {
                if (upiBeingEdited != null) {
                    eventHelper.buttonClickedEvent("Save UPI", "Bank Details")
                    onEditUpi(upiBeingEdited.copy(upiId = referralState.upiId.trim()))
                    editingUpi = null
                } else {
                    eventHelper.buttonClickedEvent("Add UPI", "Bank Details")
                    onAddBankAccount(BankAccount(type = BankAccount.TYPE_UPI, upiId = referralState.upiId.trim()))
                }
            }) { Text(if (upiBeingEdited != null) "Save UPI id" else "Add UPI id") }
        }

        SectionHeader(methodName(BankAccount.TYPE_BANK, "Bank account"), isBankExpanded, onBankExpandedChange)
        if (isBankExpanded.value) {
            referralState.bankAccounts.filter { it.type == BankAccount.TYPE_BANK }.forEach { account ->
                AccountRow(account) {
                    editingBank = account
                    onChangeBankName(account.name.orEmpty())
                    onChangeAccountNumber(account.accountNumber.orEmpty())
                    onEditIfsc(account.ifscCode.orEmpty())
                    onPanChange(account.panNumber.orEmpty())
                }
            }
            OutlinedTextField(
                value = referralState.bankName,
                onValueChange = onChangeBankName,
                label = { Text("Account holder's name") },
                singleLine = true,
                trailingIcon = { NetBankingNameIcon(referralState.isValidName)() },
                modifier = Modifier.fillMaxWidth(),
            )
            OutlinedTextField(
                value = referralState.bankAccountNumber,
                onValueChange = onChangeAccountNumber,
                label = { Text("Account number") },
                singleLine = true,
                trailingIcon = { NetBankingAccountNumberIcon(referralState.isValidAccountNumber)() },
                modifier = Modifier.fillMaxWidth(),
            )
            OutlinedTextField(
                value = referralState.ifscCode,
                onValueChange = onEditIfsc,
                label = { Text("IFSC code") },
                singleLine = true,
                trailingIcon = { NetBankingIfscIcon(referralState.isValidIFSC)() },
                modifier = Modifier.fillMaxWidth(),
            )
            OutlinedTextField(
                value = referralState.panNumber,
                onValueChange = onPanChange,
                label = { Text("PAN (optional)") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            val bankBeingEdited = editingBank
            Button(onClick = {
                val account = BankAccount(
                    type = BankAccount.TYPE_BANK,
                    name = referralState.bankName.trim(),
                    accountNumber = referralState.bankAccountNumber.trim(),
                    ifscCode = referralState.ifscCode.trim(),
                    panNumber = referralState.panNumber.trim().ifEmpty { null },
                )
                if (bankBeingEdited != null) {
                    eventHelper.buttonClickedEvent("Save Bank Account", "Bank Details")
                    onEditUpi(account.copy(id = bankBeingEdited.id, isPrimary = bankBeingEdited.isPrimary))
                    editingBank = null
                } else {
                    eventHelper.buttonClickedEvent("Add Bank Account", "Bank Details")
                    onAddBankAccount(account)
                }
            }) { Text(if (bankBeingEdited != null) "Save bank account" else "Add bank account") }
        }

        referralState.message?.let { Text(it) }
        OutlinedButton(onClick = getUpiList) { Text("Refresh accounts") }
        Button(onClick = onClickRewardsHistory) { Text("Rewards History") }
    }
}

@Composable
private fun SectionHeader(title: String, expanded: MutableState<Boolean>, onExpandedChange: (Boolean) -> Unit) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onExpandedChange(!expanded.value) }
            .padding(vertical = 8.dp),
    ) {
        Text(title, style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
        Icon(
            if (expanded.value) Icons.Default.KeyboardArrowUp else Icons.Default.KeyboardArrowDown,
            contentDescription = if (expanded.value) "Collapse $title" else "Expand $title",
        )
    }
}

@Composable
private fun AccountRow(account: BankAccount, onEdit: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
        Text(accountLabel(account), modifier = Modifier.weight(1f))
        TextButton(onClick = onEdit) { Text("Edit") }
    }
}
