/*
 * Declares the routes of the meditation area, an app-wide main-thread coroutine scope, and two
 * graph builders. LevelGraph supplies string routes, while the rest are @Serializable types whose
 * fields become navigation arguments and are read back with toRoute. MindMainScreen hosts the
 * meditation main screen in its own NavHost, but that screen's callbacks navigate the outer
 * navController passed in. meditationDashNavigation registers the destinations those callbacks
 * open, so it must be added to the graph that the outer controller drives.
 */
package level.game.utils

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.toRoute
import coil.compose.AsyncImage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.serialization.Serializable
import level.game.feature_mind.presentation.viewmodels.MeditationViewModel
import level.game.level_core.constants.Screens
import level.game.level_core.data.EventHelper
import level.game.level_core.extensions.safeNavigate

/**
 * Wraps the plain route string, so callers write `.route.route` to reach it.
 */
data class LevelGraphRoute(val route: String)

/** Screens known by a string route; [meditationPlant] is kept as the user's previous screen. */
enum class LevelGraph(val route: LevelGraphRoute, val meditationPlant: String) {
    /**
     * The second value of each entry is the text that meditationMainScreenNavigation stores in
     * user.prevScreen.
     */
    SPLASH_SCREEN(LevelGraphRoute("splash_screen"), "SplashScreen"),
    MEDITATION_MAIN_SCREEN(LevelGraphRoute("meditation_main_screen"), "MeditationMainScreen"),
    MEDITATION_PLANT_SCREEN(LevelGraphRoute("meditation_plant_screen"), "MeditationPlantScreen"),
}

object LevelRoute {
    /**
     * Every field has a default, so the route can be built with any field left out; toRoute in
     * meditationDashNavigation rebuilds it from the entry's arguments.
     */
    @Serializable
    data class MeditationBlockScreen(
        val id: String = "",
        val imageUrl: String = "",
        val description: String = "",
        val name: String = "",
        val fromNotification: Boolean = false,
    )

    @Serializable
    data object MeditationSoundsLoopDash

    @Serializable
    data object MindStatsFullListScreen
}

@Serializable
data object MeditationDashTrack

@Serializable
data object MeditationDashMusic

@Serializable
data object MeditationDashBlocks

@Serializable
data object MeditationDashCategory

@Serializable
data object MeditationProgram

@Serializable
data object MeditationBodyMindBalanceDashboard

/**
 * SupervisorJob keeps one failed child from cancelling the scope or its siblings, and nothing here
 * cancels the scope, so it lasts as long as the process. Main.immediate starts a launched block in
 * the caller's frame when already on the main thread, running it until its first suspension.
 */
private val levelCoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

/** The app-wide main-thread scope for work that outlives its screen. */
fun getCoroutineScope() = levelCoroutineScope

/** The Mind tab: meditationMainScreenNavigation's meditation main screen, its callbacks navigating [navController]. */
@Composable
fun MindMainScreen(
    meditationViewModel: MeditationViewModel,
    musicPadding: Dp,
    onEvent: EventHelper,
    bottomPadding: Dp,
    navController: NavHostController,
) {
    // The inner NavHost has its own controller and knows only the main screen route, so navigating
    // to the dashboard routes works only through the navController parameter.
    NavHost(rememberNavController(), LevelGraph.MEDITATION_MAIN_SCREEN.route.route) {
        meditationMainScreenNavigation(bottomPadding, onEvent, navController, musicPadding, meditationViewModel)
    }
}

/** The destinations the meditation main screen's callbacks open. */
fun NavGraphBuilder.meditationDashNavigation(navController: NavHostController, eventHelper: EventHelper) {
    // Tapping Play sends the block's id to Screens.MeditationPlayer, which
    // singleMeditationPlayerNavigation registers in the same graph.
    composable<LevelRoute.MeditationBlockScreen> { entry ->
        val block = entry.toRoute<LevelRoute.MeditationBlockScreen>()
        PlainScreen(block.name, navController, eventHelper) {
            AsyncImage(block.imageUrl, block.name)
            Text(block.description)
            PlainButton("Play") { navController.safeNavigate(Screens.MeditationPlayer(block.id)) }
        }
    }
    // Each remaining destination is a title-only PlainScreen that logs a page visit and offers a
    // back arrow.
    composable<MeditationDashTrack> { PlainScreen("Meditation tracks", navController, eventHelper) }
    composable<MeditationDashMusic> { PlainScreen("Meditation music", navController, eventHelper) }
    composable<MeditationDashBlocks> { PlainScreen("Meditation blocks", navController, eventHelper) }
    composable<MeditationDashCategory> { PlainScreen("Meditation themes", navController, eventHelper) }
    composable<MeditationProgram> { PlainScreen("Meditation programs", navController, eventHelper) }
    composable<MeditationBodyMindBalanceDashboard> { PlainScreen("Body-mind balance", navController, eventHelper) }
    composable<LevelRoute.MeditationSoundsLoopDash> { PlainScreen("Meditation sounds", navController, eventHelper) }
    composable<LevelRoute.MindStatsFullListScreen> { PlainScreen("Mind stats", navController, eventHelper) }
}
