/*
 * Nests the Sleep destinations under Screens.SleepParent, starting at the main screen. Each route
 * is a serializable type, and each destination only invokes the composable lambda passed in for
 * it. Screen content and view model wiring therefore stay with the caller.
 */
package level.game.feature_sleep

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import androidx.navigation.compose.navigation
import kotlinx.serialization.Serializable
import level.game.feature_sleep.presentation.SleepViewModel
import level.game.level_core.constants.Screens
import level.game.level_core.data.EventHelper

/** The Sleep tab's main screen (its route name holds "SleepMainScreen", which shows the tab bar). */
@Serializable
data object SleepMainScreenRoute

/**
 * activityId defaults to empty, so the route can be built without an id.
 */
@Serializable
data class SleepPlayerRoute(val activityId: String = "")

@Serializable
data object SleepTimerScreenRoute

@Serializable
data object SleepCategoryDetailsRoute

fun NavGraphBuilder.sleepNavGraph(
    eventHelper: EventHelper,
    navController: NavHostController,
    sleepMainScreen: @Composable () -> Unit,
    sleepPlayerScreen: @Composable () -> Unit,
    turnTimerScreen: @Composable () -> Unit,
    sleepViewModel: SleepViewModel,
    bottomPadding: Dp,
    categoryDetailsScreen: @Composable () -> Unit,
) {
    // Entering the graph through its parent route shows the main screen first.
    navigation<Screens.SleepParent>(startDestination = SleepMainScreenRoute) {
        composable<SleepMainScreenRoute> { sleepMainScreen() }
        composable<SleepPlayerRoute> { sleepPlayerScreen() }
        composable<SleepTimerScreenRoute> { turnTimerScreen() }
        composable<SleepCategoryDetailsRoute> { categoryDetailsScreen() }
    }
}
