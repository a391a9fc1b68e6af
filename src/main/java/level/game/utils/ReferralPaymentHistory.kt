/*
 * Shows the rewards history: a ReferralViewModel scoped to this screen is collected as state, a
 * one-time effect asks it to load every payment, and a lazy list renders a back button, a title,
 * an optional message and one text row per history entry.
 */
package level.game.utils

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import level.game.level_core.data.EventHelper
import level.game.level_core.screens.referral.ReferralViewModel

/** The rewards history: every reward credited and payout made. */
@Composable
fun ReferralPaymentHistory(navController: NavHostController, eventHelper: EventHelper) {
    val viewModel: ReferralViewModel = hiltViewModel()
    val state by viewModel.referralScreenState.collectAsState()
    // Keyed on Unit, so the load starts once when the screen enters composition, not on each
    // recomposition that new state causes.
    LaunchedEffect(Unit) { viewModel.getAllPaymentHistory() }
    LazyColumn(Modifier, contentPadding = PaddingValues(16.dp)) {
        item { IconButton({ navController.popBackStack() }) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") } }
        item { Text("Rewards History") }
        state.message?.let { item { Text(it) } }
        items(state.paymentHistory) {
            // Only type "payout" gets a minus sign: an amount of 200 shows "-₹200" as a payout and
            // "+₹200" for any other type value.
            Text("${it.date} ${it.title} " + (if (it.type == "payout") "-₹" else "+₹") + it.amount)
        }
    }
}
