/*
 * Draws the Mind tab as one scrolling column. It has a row of navigation buttons, a like toggle
 * for each previous session, and the Mind activities from state.tracks as clickable lines. On
 * entry it asks for the main screen data through onEventHandle and may log a page visit. Apart
 * from that it only reads its parameters and calls the callbacks; liked state, loading flags and
 * lists all come from the caller.
 */
package level.game.feature_mind.presentation.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import level.game.feature_mind.presentation.states.MeditationBlock
import level.game.feature_mind.presentation.states.MeditationMainScreenState
import level.game.feature_mind.presentation.states.MeditationScreenEvents
import level.game.feature_mind.presentation.viewmodels.MeditationViewModel
import level.game.level_core.data.EventHelper

/** The Mind tab: a button per way on, the previous sessions (like toggle) and the Mind activities (open as blocks). */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun MeditationMainScreen(
    musicPadding: Dp,
    eventHelper: EventHelper,
    onAcceptBlock: (MeditationBlock, Boolean) -> Unit,
    onSeeMeditationTracks: (String, String) -> Unit,
    onSeeMeditationMusic: (String) -> Unit,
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
    // LaunchedEffect(Unit) runs each time the screen enters composition, so LoadMainScreen is sent
    // on every visit. The page visit is logged only while the flag on the MeditationViewModel
    // class is false; it is shared by all screens rather than kept per screen.
    LaunchedEffect(Unit) {
        onEventHandle(MeditationScreenEvents.LoadMainScreen)
        if (!MeditationViewModel.analyticsTriggered) {
            MeditationViewModel.analyticsTriggered = true
            eventHelper.pageVisitEvent(pageName = "Mind", source = "Tab")
        }
    }
    // Each label is paired with its callback. Callbacks with parameters get fixed strings such as
    // Mind and Tracks, so all buttons take no arguments.
    val buttons = listOf(
        "Back" to onBackClick,
        "Tracks" to { onSeeMeditationTracks("Mind", "Tracks") },
        "Music" to { onSeeMeditationMusic("Mind") },
        "Blocks" to { onSeeBlocksOfMeditation("Mind", "Blocks", "") },
        "Themes" to onSeeMeditationThemes,
        "Sounds" to { onSeeMeditationSounds("Mind", "Sounds") },
        "Programs" to onSeeMeditationPrograms,
        "Mind stats" to { onSeeAllMindStats("Mind", "Stats") },
        "Body-mind balance" to { onBodyMindBalance("Mind", "Body", "Balance") },
        "Dashboard" to onBackDashClick,
        "Leave" to { onBackPress("Mind", "Leave") },
        "Meditations" to onBlockHeaderClick,
    )
    Surface {
        // The bottom inset is the sum of musicPadding and bottomPadding, so the last rows can
        // scroll clear of both.
        Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp).padding(bottom = musicPadding + bottomPadding)) {
            Text("Mind")
            FlowRow { buttons.forEach { (label, onClick) -> TextButton(onClick = onClick) { Text(label) } } }
            // Shown while any section in the map is still loading.
            if (sectionLoadingMap.containsValue(true)) Text("Loading…")
            state.continuePlaying.forEach { a ->
                val liked = previousSessionsLikedMap[a.id] == true
                // A session with a null id shows a button that does nothing when tapped.
                TextButton(onClick = { a.id?.let(onToggleSessionLike) }) { Text((if (liked) "Unlike " else "Like ") + a.name) }
            }
            // Tapping a track wraps it in a MeditationBlock and passes false as onAcceptBlock's
            // second argument.
            state.tracks.forEach { a ->
                Text("${a.name} · ${a.coachName}", Modifier.clickable { onAcceptBlock(MeditationBlock(a), false) })
            }
        }
    }
}
