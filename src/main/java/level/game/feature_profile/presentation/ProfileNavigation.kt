/*
 * Registers no destinations; the profile graph builder ignores both parameters and returns Unit.
 */
package level.game.feature_profile.presentation

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import level.game.level_core.data.EventHelper

fun NavGraphBuilder.profileNavigation(eventHelper: EventHelper, navController: NavHostController) = Unit
