package level.game.feature_coaches

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import level.game.level_core.data.EventHelper

/** The coaches' graph: its one destination, the coach details screen, is registered by LevelNavGraph itself. */
@Suppress("UNUSED_PARAMETER")
fun NavGraphBuilder.coachNavigation(navHostController: NavHostController, eventHelper: EventHelper) {
}
