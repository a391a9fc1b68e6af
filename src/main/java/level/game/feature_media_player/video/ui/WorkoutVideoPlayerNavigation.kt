/*
 * Registers no destinations: the function body is Unit, so the graph stays unchanged.
 */
package level.game.feature_media_player.video.ui

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import level.game.level_core.data.EventHelper

fun NavGraphBuilder.workoutVideoPlayerNavigation(eventHelper: EventHelper, onNavigate: NavHostController) = Unit
