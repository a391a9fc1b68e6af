package level.game.utils

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import level.game.level_core.data.EventHelper
import level.game.level_core.screens.referral.ReferralViewModel

/** The rewards history: every reward credited and payout made, newest first. */
@Composable
fun ReferralPaymentHistory(navController: NavHostController, eventHelper: EventHelper) {
    val viewModel: ReferralViewModel = hiltViewModel()
    val state by viewModel.referralScreenState.collectAsState()
    LaunchedEffect(Unit) { viewModel.getAllPaymentHistory() }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = {
                    eventHelper.buttonClickedEvent("Back", "Rewards History")
                    navController.popBackStack()
                }) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                }
                Text("Rewards History", style = MaterialTheme.typography.titleLarge)
            }
        }
        if (state.paymentHistory.isEmpty()) {
            item {
                Text(
                    when {
                        state.isHistoryLoading -> "Loading…"
                        state.message != null -> state.message.orEmpty()
                        else -> "No rewards or payouts yet"
                    }
                )
            }
        }
        items(state.paymentHistory) { entry ->
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(entry.title.orEmpty())
                    Text("${entry.date.orEmpty()} · ${entry.status.orEmpty()}", style = MaterialTheme.typography.bodySmall)
                }
                Text((if (entry.type == "payout") "-₹" else "+₹") + (entry.amount ?: 0))
            }
        }
    }
}
