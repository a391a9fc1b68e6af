/*
 * Shows the referral totals and the referred friends from the ReferralViewModel that belongs to
 * the referral screen's back stack entry, so it reads the data that screen already holds instead
 * of loading its own; the button hands that state on to ReferralHistoryAction.
 */
package level.game.utils

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import level.game.level_core.constants.Screens
import level.game.level_core.data.EventHelper
import level.game.level_core.screens.referral.ReferralViewModel

/** The friends who joined with the user's code, from the referral screen's view model; leads to the payment history. */
@Composable
fun ReferredScreen(navController: NavHostController, eventHelper: EventHelper) {
    // getBackStackEntry throws when no Screens.ReferralScreen entry is on the back stack, so this
    // screen must be opened from the referral screen; remember keeps the lookup to one call.
    val entry = remember { navController.getBackStackEntry<Screens.ReferralScreen>() }
    val state = hiltViewModel<ReferralViewModel>(entry).referralScreenState.collectAsState()
    val stats = state.value.referralStats
    Column(Modifier.padding(16.dp)) {
        IconButton({ navController.popBackStack() }) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") }
        Text("Friends joined: ${stats?.totalReferrals} · Rewards earned: ₹${stats?.totalEarned}")
        // A missing joinedOn leaves the text ending in "joined ".
        stats?.referredUsers?.forEach { Text("${it.name} joined ${it.joinedOn.orEmpty()}") }
        // The action is remembered with no keys, so it keeps the first eventHelper and
        // navController it got, and it receives the State holder rather than a snapshot of its
        // value.
        Button(remember { ReferralHistoryAction(eventHelper, navController, state) }) { Text("Rewards History") }
    }
}
