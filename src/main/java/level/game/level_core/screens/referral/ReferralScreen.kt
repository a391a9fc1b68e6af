/*
 * Draws the referral page as one LazyColumn from the given stats and ReferralScreenState. It keeps
 * only the two text inputs itself and sends every action out through callbacks, except sharing
 * under a name, which uses the ReferralViewModel. The selected tab chooses between the stats block
 * and the referred friends list; while stats are missing, a loading text or retry button replaces
 * both.
 */
package level.game.level_core.screens.referral

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import level.game.level_core.data.EventHelper
import level.game.level_core.screens.referral.data.BankAccount
import level.game.level_core.screens.referral.data.ReferralStats
import level.game.utils.ReferralNameShareAction

/** The referral page: stats, sharing the code, redeeming a friend's code, the payout method and referred friends. */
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
    // hiltViewModel gives the ReferralViewModel of the current ViewModelStoreOwner; here it is
    // used only to share the code under a typed name.
    val viewModel: ReferralViewModel = hiltViewModel()
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    // Remembered outside the LazyColumn, so scrolling their item off screen does not clear what
    // was typed.
    var name by remember { mutableStateOf("") }
    var code by remember { mutableStateOf("") }
    // 0 is Referral Information and 1 is My Referrals, matching the tab indexes below.
    val tab = referralScreenState.selectedTab

    LazyColumn(Modifier.fillMaxSize(), listState, PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        item {
            Row {
                IconButton(onBackClick) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") }
                IconButton(onCloseClick) { Icon(Icons.Default.Close, "Close") }
            }
        }
        item {
            TabRow(tab) {
                // A click only reports the tab index; the highlight moves once the caller updates
                // selectedTab.
                listOf("Referral Information", "My Referrals").forEachIndexed { index, title ->
                    Tab(tab == index, { updateTransactionScreenState(index) }, text = { Text(title) })
                }
            }
        }
        // The last action's message shows above the content on both tabs.
        referralScreenState.message?.let { item { Text(it) } }
        // Stats come from the parameter, not from referralScreenState.referralStats.
        if (referralStats == null) {
            item {
                // While stats are null, isLoading chooses between the loading text and a retry
                // that calls reloadReferralStats.
                if (referralScreenState.isLoading) Text("Loading…")
                else Button(reloadReferralStats) { Text("Try again") }
            }
        } else if (tab == 0) {
            item {
                Column {
                    // Missing numbers show as 0 and a missing code as an empty string.
                    Text("Friends joined: ${referralStats.totalReferrals ?: 0}")
                    Text("Rewards earned: ₹${referralStats.totalEarned ?: 0}")
                    Text("Balance: ₹${referralStats.balance ?: 0}")
                    Text("Your code: ${referralStats.referralCode.orEmpty()}, shared ${referralStats.shareCount ?: 0} times")
                    // The click handler is built from the coroutine scope, the list state and the
                    // current density.
                    TextButton(ScrollLazyListOnClick(scope, listState, LocalDensity.current)) { Text("More ↓") }
                    Button({
                        eventHelper.buttonClickedEvent("Share Code", "Referral Information")
                        onReferralCodeShared(true)
                    }) { Text("Share code") }
                    OutlinedTextField(name, { name = it }, label = { Text("Your name") })
                    // Enabled only once the name has a non-blank character; the handler gets the
                    // name exactly as typed.
                    Button({ ReferralNameShareAction(viewModel, context)(name) }, enabled = name.isNotBlank()) {
                        Text("Share with my name")
                    }
                    // A user who already joined with a code sees that code instead of the redeem
                    // field; the typed code is passed on as is.
                    if (referralStats.redeemedCode != null) {
                        Text("You joined with code ${referralStats.redeemedCode}")
                    } else {
                        OutlinedTextField(code, { code = it }, label = { Text("Friend's referral code") })
                        Button({ redeemReferralCode(code) }) { Text("Redeem") }
                    }
                    Text("Payout method")
                    // Each payout method is a button that reports its type, or an empty string
                    // when it has none; ✓ marks the preferred one.
                    referralScreenState.paymentMethods.forEach {
                        TextButton({ onAddPaymentMethodClicked(it.type.orEmpty()) }) {
                            Text(it.name.orEmpty() + if (it.preferred == true) " ✓" else "")
                        }
                    }
                }
            }
        } else {
            // One row per referred friend, and no rows when the list is null.
            items(referralStats.referredUsers.orEmpty()) { Text("${it.name.orEmpty()} joined ${it.joinedOn.orEmpty()}") }
        }
        // This item stays last on both tabs and while stats are loading.
        item { Button(ReferralHistoryClick(onRewardsHistoryClick)) { Text("Rewards History") } }
    }
}
