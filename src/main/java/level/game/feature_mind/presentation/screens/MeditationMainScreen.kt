package level.game.feature_mind.presentation.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import level.game.feature_mind.presentation.states.MeditationBlock
import level.game.feature_mind.presentation.states.MeditationMainScreenState
import level.game.feature_mind.presentation.states.MeditationScreenEvents
import level.game.feature_mind.presentation.viewmodels.MeditationViewModel
import level.game.level_core.data.EventHelper

/**
 * The Mind tab: the user's previous sessions (with a like toggle), the Mind activities, and a
 * button for each way on. An activity opens through [onAcceptBlock].
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun MeditationMainScreen(
    musicPadding: Dp,
    eventHelper: EventHelper,
    onAcceptBlock: (MeditationBlock, Boolean) -> Unit,
    onSeeMeditationTracks: (String, String) -> Unit,
    onSeeMeditationMusic2: (String) -> Unit,
    onBackDashClick: () -> Unit,
    onSeeBlocksOfMeditation: (String, String, String) -> Unit,
    onSeeMeditationThemes: () -> Unit,
    onSeeMeditationSounds: (String, String) -> Unit,
    onBlockHeaderClick: () -> Unit,
    onBackPress: (String, String) -> Unit,
    previousSessionsLikedMap: Map<Int, Boolean>,
    state: MeditationMainScreenState,
    onToggleSessionLike: (Int) -> Unit,
    onSeeAllMindStats: (String, String) -> Unit,
    onSeeMeditationPrograms: () -> Unit,
    sectionLoadingMap: Map<String, Boolean>,
    bottomPadding: Dp,
    onBodyMindBalance: (String, String, String) -> Unit,
    onBackClick: () -> Unit,
    onEventHandle: (MeditationScreenEvents) -> Unit,
) {
    LaunchedEffect(Unit) {
        onEventHandle(MeditationScreenEvents.LoadMainScreen)
        if (!MeditationViewModel.analyticsTriggered) {
            MeditationViewModel.analyticsTriggered = true
            eventHelper.pageVisitEvent(pageName = "Mind", source = "Tab")
        }
    }
    Surface(modifier = Modifier.fillMaxSize()) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 16.dp + musicPadding + bottomPadding),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            item {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    TextButton(onClick = onBackClick) { Text("Back") }
                    Text(text = "Mind", style = MaterialTheme.typography.headlineSmall)
                }
            }
            item {
                FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    TextButton(onClick = { onSeeMeditationTracks("Mind", "Tracks") }) { Text("Tracks") }
                    TextButton(onClick = { onSeeMeditationMusic2("Music") }) { Text("Music") }
                    TextButton(onClick = { onSeeBlocksOfMeditation("Mind", "Blocks", "") }) { Text("Blocks") }
                    TextButton(onClick = onSeeMeditationThemes) { Text("Themes") }
                    TextButton(onClick = { onSeeMeditationSounds("Mind", "Sounds") }) { Text("Sounds") }
                    TextButton(onClick = onSeeMeditationPrograms) { Text("Programs") }
                    TextButton(onClick = { onSeeAllMindStats("Mind", "Stats") }) { Text("Mind stats") }
                    TextButton(onClick = { onBodyMindBalance("Mind", "Body", "Balance") }) { Text("Body-mind balance") }
                    TextButton(onClick = onBackDashClick) { Text("Dashboard") }
                    TextButton(onClick = { onBackPress("Mind", "Leave") }) { Text("Leave") }
                }
            }
            state.error?.let { error -> item { Text(text = error, style = MaterialTheme.typography.bodySmall) } }
            item { Text(text = "Continue playing", style = MaterialTheme.typography.titleMedium) }
            if (sectionLoadingMap[MeditationViewModel.SECTION_CONTINUE_PLAYING] == true) {
                item { Text("Loading…") }
            }
            items(state.continuePlaying) { activity ->
                val id = activity.id
                Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
                    Text(
                        text = activity.name.orEmpty(),
                        modifier = Modifier
                            .weight(1f)
                            .clickable { onAcceptBlock(MeditationBlock.from(activity), false) }
                    )
                    if (id != null) {
                        val liked = previousSessionsLikedMap[id] == true
                        IconButton(onClick = { onToggleSessionLike(id) }) {
                            Icon(
                                imageVector = if (liked) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
                                contentDescription = if (liked) "Unlike ${activity.name}" else "Like ${activity.name}"
                            )
                        }
                    }
                }
            }
            item {
                TextButton(onClick = onBlockHeaderClick) {
                    Text(text = "Meditations", style = MaterialTheme.typography.titleMedium)
                }
            }
            if (sectionLoadingMap[MeditationViewModel.SECTION_TRACKS] == true) {
                item { Text("Loading…") }
            }
            items(state.tracks) { activity ->
                Text(
                    text = listOfNotNull(activity.name, activity.coachName).joinToString(" · "),
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { onAcceptBlock(MeditationBlock.from(activity), false) }
                )
            }
        }
    }
}
