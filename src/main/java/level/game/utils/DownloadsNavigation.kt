package level.game.utils

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import level.game.level_core.data.EventHelper

/** Downloads have no route the app names, so this graph registers none. */
fun NavGraphBuilder.downloadsNavigation(navHostController: NavHostController, eventHelper: EventHelper) = Unit
