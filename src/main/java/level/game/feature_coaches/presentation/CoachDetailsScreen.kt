/*
 * Renders one coach from a CoachScreenState supplied by the caller and logs a page visit on entry.
 * Back, share and reload are reported upward through callbacks, so this composable keeps no state
 * of its own.
 */
package level.game.feature_coaches.presentation

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import level.game.level_core.data.EventHelper

/** One coach's name, title and bio, or an empty state when there is no such coach. */
@Composable
fun CoachDetailsScreen(
    coachState: CoachScreenState,
    coachName: String,
    onBackClick: () -> Unit,
    onShare: () -> Unit,
    onEvent: (CoachDetailsEvent) -> Unit,
    eventHelper: EventHelper,
    userName: String,
    imFrom: String,
) {
    // Keyed on Unit, so the visit event fires once each time the screen enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) { eventHelper.pageVisitEvent("Coach Details", imFrom) }
    val coach = coachState.coach
    Column(Modifier.padding(16.dp)) {
        Row {
            IconButton(onBackClick) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") }
            IconButton(onShare) { Icon(Icons.Default.Share, "Share") }
        }
        when {
            // Loading is checked first, so the loading text wins over any other branch while
            // isLoading is set.
            coachState.isLoading -> Text("Loading…")
            // The default state, not loading and with no coach, also lands here. So both before
            // any fetch and after a fetch that returns no data, the screen shows not found with a
            // retry button.
            coach == null -> {
                Text("Coach not found")
                Button({ onEvent(CoachDetailsEvent.Reload) }) { Text("Try again") }
            }
            else -> listOfNotNull(coach.name, coach.title, coach.bio).forEach { Text(it) }
        }
    }
}
