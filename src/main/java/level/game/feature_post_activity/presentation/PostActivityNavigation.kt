package level.game.feature_post_activity.presentation

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import kotlinx.coroutines.flow.StateFlow
import level.game.level_core.data.EventHelper

/** The post-activity screens have no route the app names, so this graph registers none. */
fun NavGraphBuilder.postActivityNavigation(
    todayViewModel: StateFlow<Int>,
    eventHelper: EventHelper,
    onNavigate: NavHostController,
    reloadCountData: () -> Unit,
) = Unit

/** The post-workout screens have no route the app names, so this graph registers none. */
fun NavGraphBuilder.postWorkoutNavigation(eventHelper: EventHelper, onNavigate: NavHostController) = Unit
