package level.game.feature_media_player.video.ui

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import level.game.level_core.data.EventHelper

/** The workout video player has no route the app names, so this graph registers none. */
fun NavGraphBuilder.workoutVideoPlayerNavigation(eventHelper: EventHelper, onNavigate: NavHostController) = Unit
