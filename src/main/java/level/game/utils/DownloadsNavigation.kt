/*
 * An extension on NavGraphBuilder whose body is just Unit, so calling it adds no destinations to
 * the graph.
 */
package level.game.utils

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import level.game.level_core.data.EventHelper

fun NavGraphBuilder.downloadsNavigation(navHostController: NavHostController, eventHelper: EventHelper) = Unit
