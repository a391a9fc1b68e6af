package level.game.feature_group_meditation

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import level.game.level_core.data.EventHelper

/** The group meditation screens are registered by the app graph itself; no other route is named. */
fun NavGraphBuilder.groupMeditationNavigation(eventHelper: EventHelper, navController: NavHostController) = Unit
