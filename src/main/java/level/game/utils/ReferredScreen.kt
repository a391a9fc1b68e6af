package level.game.utils

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import level.game.level_core.constants.Screens
import level.game.level_core.data.EventHelper
import level.game.level_core.screens.referral.ReferralViewModel

/**
 * The friends who joined with the user's code, reached from the referral screen's Rewards History; it shares
 * the referral screen's view model when that screen is on the back stack, and leads on to the payment history.
 */
@Composable
fun ReferredScreen(navController: NavHostController, eventHelper: EventHelper) {
    val referralEntry = remember {
        runCatching { navController.getBackStackEntry<Screens.ReferralScreen>() }.getOrNull()
    }
    val viewModel: ReferralViewModel = referralEntry?.let { hiltViewModel<ReferralViewModel>(it) } ?: hiltViewModel()
    val state = viewModel.referralScreenState.collectAsState()
    val context = LocalContext.current
    val rewardsHistory = remember { ReferralHistoryAction(eventHelper, navController, state) }
    LaunchedEffect(Unit) {
        if (state.value.referralStats == null) viewModel.getReferralStats(context)
    }
    val stats = state.value.referralStats

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = { navController.popBackStack() }) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                }
                Text("My Referrals", style = MaterialTheme.typography.titleLarge)
            }
        }
        item {
            Text("Friends joined: ${stats?.totalReferrals ?: 0} · Rewards earned: ₹${stats?.totalEarned ?: 0}")
        }
        val referred = stats?.referredUsers.orEmpty()
        if (referred.isEmpty()) {
            item { Text("No friends have joined with your code yet") }
        }
        items(referred) { user ->
            Text("${user.name.orEmpty()}${user.joinedOn?.let { " · joined $it" } ?: ""}")
        }
        item {
            Button(onClick = rewardsHistory) { Text("Rewards History") }
        }
    }
}
