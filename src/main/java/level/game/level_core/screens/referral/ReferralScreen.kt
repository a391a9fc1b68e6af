package level.game.level_core.screens.referral

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import level.game.level_core.data.EventHelper
import level.game.level_core.screens.referral.data.BankAccount
import level.game.level_core.screens.referral.data.ReferralStats
import level.game.utils.ReferralNameShareAction

/**
 * The referral page: the user's stats and code (shared with or without their name), redeeming a friend's code,
 * the payout method and accounts, the friends who joined, and the way to the rewards history.
 */
@Composable
fun ReferralScreen(
    referralStats: ReferralStats?,
    updateTransactionScreenState: (Int) -> Unit,
    onReferralCodeShared: (Boolean) -> Unit,
    onBackClick: () -> Unit,
    eventHelper: EventHelper,
    onCloseClick: () -> Unit,
    onAddPaymentMethodClicked: (String) -> Unit,
    referralScreenState: ReferralScreenState,
    updateBankAccountList: (BankAccount) -> Unit,
    addNewBankAccount: (BankAccount) -> Unit,
    reloadReferralStats: () -> Unit,
    redeemReferralCode: (String) -> Unit,
    onRewardsHistoryClick: () -> Unit,
) {
    val context = LocalContext.current
    val viewModel: ReferralViewModel = hiltViewModel()
    val shareWithName = remember(viewModel, context) { ReferralNameShareAction(viewModel, context) }
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    val scrollDown = remember(scope, listState) { ScrollLazyListOnClick(scope, listState) }
    val rewardsHistory = remember(onRewardsHistoryClick) { ReferralHistoryClick(onRewardsHistoryClick) }
    var sharerName by remember { mutableStateOf("") }
    var codeToRedeem by remember { mutableStateOf("") }
    val tabTitles = listOf("Referral Information", "My Referrals")
    val pageName = tabTitles[referralScreenState.selectedTab.coerceIn(0, 1)]

    LazyColumn(
        state = listState,
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
                IconButton(onClick = onBackClick) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                }
                Text("Refer and earn", style = MaterialTheme.typography.titleLarge, modifier = Modifier.weight(1f))
                IconButton(onClick = onCloseClick) {
                    Icon(Icons.Default.Close, contentDescription = "Close")
                }
            }
        }
        item {
            TabRow(selectedTabIndex = referralScreenState.selectedTab.coerceIn(0, 1)) {
                tabTitles.forEachIndexed { index, title ->
                    Tab(
                        selected = referralScreenState.selectedTab == index,
                        onClick = { updateTransactionScreenState(index) },
                        text = { Text(title) },
                    )
                }
            }
        }
        if (referralStats == null) {
            item {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(
                        if (referralScreenState.isLoading) "Loading your referrals…"
                        else referralScreenState.message ?: "Your referrals could not be loaded"
                    )
                    if (!referralScreenState.isLoading) {
                        Button(onClick = reloadReferralStats) { Text("Try again") }
                    }
                }
            }
        } else if (referralScreenState.selectedTab == 0) {
            item {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text("Friends joined: ${referralStats.totalReferrals ?: 0}")
                    Text("Rewards earned: ₹${referralStats.totalEarned ?: 0}")
                    Text("Balance: ₹${referralStats.balance ?: 0}")
                    Text("Code shared ${referralStats.shareCount ?: 0} times")
                    if (referralStats.referrerReward != null && referralStats.refereeReward != null) {
                        Text(
                            "You get ₹${referralStats.referrerReward} for each friend who joins with your code, " +
                                "and they get ₹${referralStats.refereeReward}."
                        )
                    }
                    TextButton(onClick = scrollDown) { Text("Redeem a code and payouts ↓") }
                }
            }
            item {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("Your code: ${referralStats.referralCode.orEmpty()}", style = MaterialTheme.typography.titleMedium)
                    Button(onClick = {
                        eventHelper.buttonClickedEvent("Share Code", pageName)
                        onReferralCodeShared(true)
                    }) { Text("Share code") }
                    OutlinedTextField(
                        value = sharerName,
                        onValueChange = { sharerName = it },
                        label = { Text("Your name") },
                        singleLine = true,
                    )
                    OutlinedButton(enabled = sharerName.isNotBlank(), onClick = {
                        eventHelper.buttonClickedEvent("Share Code With Name", pageName)
                        shareWithName(sharerName)
                    }) { Text("Share with my name") }
                }
            }
            item {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("Redeem a friend's code", style = MaterialTheme.typography.titleMedium)
                    if (referralStats.redeemedCode != null) {
                        Text("You joined with code ${referralStats.redeemedCode}")
                    } else {
                        OutlinedTextField(
                            value = codeToRedeem,
                            onValueChange = { codeToRedeem = it },
                            label = { Text("Referral code") },
                            singleLine = true,
                        )
                        Button(onClick = {
                            eventHelper.buttonClickedEvent("Redeem Code", pageName)
                            redeemReferralCode(codeToRedeem)
                        }) { Text("Redeem") }
                    }
                    referralScreenState.redeemMessage?.let { Text(it) }
                }
            }
            item {
                PayoutSection(
                    state = referralScreenState,
                    onAddPaymentMethodClicked = onAddPaymentMethodClicked,
                    updateBankAccountList = updateBankAccountList,
                    addNewBankAccount = addNewBankAccount,
                )
            }
        } else {
            val referred = referralStats.referredUsers.orEmpty()
            if (referred.isEmpty()) {
                item { Text("No friends have joined with your code yet") }
            }
            items(referred) { user ->
                Text("${user.name.orEmpty()}${user.joinedOn?.let { " · joined $it" } ?: ""}")
            }
        }
        item {
            Button(onClick = rewardsHistory) { Text("Rewards History") }
        }
    }
}

/** The chosen payout method, the saved accounts, and a form to add an account of the chosen method. */
@Composable
private fun PayoutSection(
    state: ReferralScreenState,
    onAddPaymentMethodClicked: (String) -> Unit,
    updateBankAccountList: (BankAccount) -> Unit,
    addNewBankAccount: (BankAccount) -> Unit,
) {
    var upiId by remember { mutableStateOf("") }
    var holderName by remember { mutableStateOf("") }
    var accountNumber by remember { mutableStateOf("") }
    var ifscCode by remember { mutableStateOf("") }
    val chosen = state.paymentMethods.firstOrNull { it.preferred == true }?.type

    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Payout method", style = MaterialTheme.typography.titleMedium)
        state.paymentMethods.forEach { method ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(method.name.orEmpty() + if (method.preferred == true) " (chosen)" else "", Modifier.weight(1f))
                if (method.preferred != true) {
                    OutlinedButton(onClick = { onAddPaymentMethodClicked(method.type.orEmpty()) }) { Text("Use") }
                }
            }
        }
        state.bankAccounts.forEach { account ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(accountLabel(account), Modifier.weight(1f))
                if (account.isPrimary != true) {
                    TextButton(onClick = { updateBankAccountList(account.copy(isPrimary = true)) }) { Text("Make primary") }
                }
            }
        }
        when (chosen) {
            BankAccount.TYPE_UPI -> {
                OutlinedTextField(value = upiId, onValueChange = { upiId = it }, label = { Text("UPI id") }, singleLine = true)
                Button(onClick = { addNewBankAccount(BankAccount(type = BankAccount.TYPE_UPI, upiId = upiId.trim())) }) {
                    Text("Add UPI id")
                }
            }
            BankAccount.TYPE_BANK -> {
                OutlinedTextField(value = holderName, onValueChange = { holderName = it }, label = { Text("Account holder's name") }, singleLine = true)
                OutlinedTextField(value = accountNumber, onValueChange = { accountNumber = it }, label = { Text("Account number") }, singleLine = true)
                OutlinedTextField(value = ifscCode, onValueChange = { ifscCode = it.uppercase() }, label = { Text("IFSC code") }, singleLine = true)
                Button(onClick = {
                    addNewBankAccount(
                        BankAccount(
                            type = BankAccount.TYPE_BANK,
                            name = holderName.trim(),
                            accountNumber = accountNumber.trim(),
                            ifscCode = ifscCode.trim(),
                        )
                    )
                }) { Text("Add bank account") }
            }
        }
        state.message?.let { Text(it) }
    }
}

internal fun accountLabel(account: BankAccount): String {
    val main = if (account.type == BankAccount.TYPE_UPI) "UPI · ${account.upiId.orEmpty()}"
    else "Bank · ${account.name.orEmpty()} · ${account.accountNumber.orEmpty()} · ${account.ifscCode.orEmpty()}"
    return main + if (account.isPrimary == true) " (primary)" else ""
}
