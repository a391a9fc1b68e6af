package level.game.utils

import android.util.Log
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavOptionsBuilder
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

/** A string route, as levelGraph2's entries carry it. */
data class LevelGraphRoute(val route: String)

/**
 * Screens known by a string route; [meditationPlant] is what is kept as the user's previous screen
 * when leaving from there.
 */
@Suppress("ClassName")
enum class levelGraph2(val route: LevelGraphRoute, val meditationPlant: String) {
    SPLASH_SCREEN(LevelGraphRoute("splash_screen"), "SplashScreen"),
    MEDITATION_MAIN_SCREEN(LevelGraphRoute("meditation_main_screen"), "MeditationMainScreen"),
    MEDITATION_PLANT_SCREEN(LevelGraphRoute("meditation_plant_screen"), "MeditationPlantScreen"),
}

/** Routes the meditation main screen opens. */
@Suppress("ClassName")
object levelRoute {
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

private val levelCoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

/** The app-wide main-thread scope for work that must outlive the screen that starts it. */
fun getCoroutineScope(): CoroutineScope = levelCoroutineScope

/**
 * Navigates to a type-safe route object or a string route; a route the graph does not hold is
 * logged instead of crashing.
 */
fun NavHostController.safeNavigate(levelRoute: Any, builder: NavOptionsBuilder.() -> Unit = {}) {
    try {
        if (levelRoute is String) navigate(levelRoute, builder) else navigate(levelRoute, builder)
    } catch (e: Exception) {
        Log.e("SafeNavigate", "Cannot navigate to $levelRoute", e)
    }
}

/**
 * The Mind tab's content: the meditation main screen as levelNavGraph2_10 registers it, with its
 * callbacks navigating [navController] (the app's graph).
 */
@Composable
fun MindMainScreen(
    meditationViewModel: MeditationViewModel,
    musicPadding: Dp,
    onEvent: EventHelper,
    bottomPadding: Dp,
    navController: NavHostController,
) {
    NavHost(
        navController = rememberNavController(),
        startDestination = levelGraph2.MEDITATION_MAIN_SCREEN.route.route
    ) {
        levelNavGraph2_10(
            bottomPadding = bottomPadding,
            eventHelper = onEvent,
            navController = navController,
            musicPadding = musicPadding,
            meditationViewModel = meditationViewModel
        )
    }
}

/** The destinations the meditation main screen's callbacks open. */
fun NavGraphBuilder.meditationDashNavigation(navController: NavHostController, eventHelper: EventHelper) {
    composable<levelRoute.MeditationBlockScreen> { entry ->
        val block = entry.toRoute<levelRoute.MeditationBlockScreen>()
        PlainScreen(block.name.ifEmpty { "Meditation" }, navController, eventHelper) {
            if (block.imageUrl.isNotEmpty()) {
                AsyncImage(
                    model = block.imageUrl,
                    contentDescription = block.name,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(180.dp)
                )
            }
            Text(block.description)
            if (block.id.isNotEmpty()) {
                PlainButton("Play") {
                    navController.safeNavigate(Screens.MeditationPlayer(activityId = block.id))
                }
            }
        }
    }
    composable<MeditationDashTrack> { PlainScreen("Meditation tracks", navController, eventHelper) }
    composable<MeditationDashMusic> { PlainScreen("Meditation music", navController, eventHelper) }
    composable<MeditationDashBlocks> { PlainScreen("Meditation blocks", navController, eventHelper) }
    composable<MeditationDashCategory> { PlainScreen("Meditation themes", navController, eventHelper) }
    composable<MeditationProgram> { PlainScreen("Meditation programs", navController, eventHelper) }
    composable<MeditationBodyMindBalanceDashboard> { PlainScreen("Body-mind balance", navController, eventHelper) }
    composable<levelRoute.MeditationSoundsLoopDash> { PlainScreen("Meditation sounds", navController, eventHelper) }
    composable<levelRoute.MindStatsFullListScreen> { PlainScreen("Mind stats", navController, eventHelper) }
}
