package level.game.feature_coaches.presentation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import level.game.level_core.data.EventHelper

/** One coach's details: photo, name, title, bio, languages and experience, or an empty state when there is none. */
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
    LaunchedEffect(Unit) { eventHelper.pageVisitEvent("Coach Details", imFrom) }
    val coach = coachState.coach

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
            IconButton(onClick = onBackClick) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
            }
            Text(
                coach?.name ?: coachName,
                style = MaterialTheme.typography.titleLarge,
                modifier = Modifier.weight(1f),
            )
            IconButton(onClick = onShare) {
                Icon(Icons.Default.Share, contentDescription = "Share")
            }
        }
        if (userName.isNotBlank()) Text("Hi $userName")
        when {
            coachState.isLoading -> Text("Loading…")
            coach == null -> {
                Text("Coach not found", style = MaterialTheme.typography.titleMedium)
                coachState.error?.let { Text(it) }
                Button(onClick = { onEvent(CoachDetailsEvent.Reload) }) { Text("Try again") }
            }
            else -> {
                if (!coach.imageUrl.isNullOrBlank()) {
                    AsyncImage(model = coach.imageUrl, contentDescription = coach.name, modifier = Modifier.size(120.dp))
                }
                Text(coach.name.orEmpty(), style = MaterialTheme.typography.headlineSmall)
                coach.title?.let { Text(it, style = MaterialTheme.typography.titleMedium) }
                coach.bio?.let { Text(it) }
                if (!coach.languages.isNullOrEmpty()) Text("Languages: ${coach.languages.joinToString()}")
                coach.experienceYears?.let { Text("$it years of experience") }
            }
        }
    }
}
