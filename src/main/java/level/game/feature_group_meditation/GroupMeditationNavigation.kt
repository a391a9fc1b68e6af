/*
 * Registers no destinations: the function body is Unit, so callers get nothing added.
 */
package level.game.feature_group_meditation

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import level.game.level_core.data.EventHelper

fun NavGraphBuilder.groupMeditationNavigation(eventHelper: EventHelper, navController: NavHostController) = Unit
