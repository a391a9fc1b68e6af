package level.game.feature_coaches

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import level.game.level_core.data.EventHelper

/**
 * The coaches' navigation graph. Its one destination, the coach details screen (Screens.CoachDetailsScreen), is
 * registered by LevelNavGraph itself, so there is nothing more to add here.
 */
@Suppress("UNUSED_PARAMETER")
fun NavGraphBuilder.coachNavigation(navHostController: NavHostController, eventHelper: EventHelper) {
}
