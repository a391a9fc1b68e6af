package level.game.feature_post_activity.presentation

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import kotlinx.coroutines.flow.StateFlow
import level.game.level_core.data.EventHelper

fun NavGraphBuilder.postActivityNavigation(
    todayViewModel: StateFlow<Int>,
    eventHelper: EventHelper,
    onNavigate: NavHostController,
    reloadCountData: () -> Unit,
) = Unit

fun NavGraphBuilder.postWorkoutNavigation(eventHelper: EventHelper, onNavigate: NavHostController) = Unit
