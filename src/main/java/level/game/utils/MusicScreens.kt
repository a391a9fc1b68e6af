/*
 * Registers the music main route and the now-playing route, which a deep link can also open. The
 * player screen tries to read an activity id from its back stack entry and hands it to
 * ActivityPlayerScreen, where an empty id means showing what is already playing.
 */
package level.game.utils

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.Dp
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import androidx.navigation.navDeepLink
import androidx.navigation.toRoute
import kotlinx.serialization.Serializable
import level.game.level_core.constants.Screens
import level.game.level_core.data.EventHelper

@Serializable
data object MusicMainScreenRoute

/** What is playing now; the bottom player opens it by level://musicplayer. */
@Serializable
data object MusicNowPlayingRoute

fun NavGraphBuilder.musicNavigation(
    musicPadding: Dp,
    eventHelper: EventHelper,
    navController: NavHostController,
    musicMainScreen: @Composable () -> Unit,
) {
    // The caller supplies the main screen's content.
    composable<MusicMainScreenRoute> { musicMainScreen() }
    composable<MusicNowPlayingRoute>(deepLinks = listOf(navDeepLink { uriPattern = "level://musicplayer" })) {
        MusicPlayerScreen(eventHelper, navController)
    }
}

@Composable
fun MusicMainScreen(musicPadding: Dp, onEvent: EventHelper, onNavigate: NavHostController) =
    PlainScreen("Music", onNavigate, onEvent, musicPadding)

/** Screens.MusicPlayerScreen(activityId), or what is playing when there is no id. */
@Composable
fun MusicPlayerScreen(eventHelper: EventHelper, navController: NavHostController) {
    val entry = currentEntry(navController)
    // A null entry makes `!!` throw, and an entry that doesn't decode as Screens.MusicPlayerScreen
    // also fails; runCatching turns both into "". For example, opening MusicNowPlayingRoute yields
    // "", so current playback is shown. The value is recomputed only when the entry changes.
    val activityId = remember(entry) { runCatching { entry!!.toRoute<Screens.MusicPlayerScreen>().activityId }.getOrDefault("") }
    ActivityPlayerScreen(activityId, "Music", "Music", eventHelper, navController)
}
