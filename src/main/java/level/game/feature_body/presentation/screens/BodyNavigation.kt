/*
 * Registers the Body section as a nested graph of four serializable routes that take no arguments.
 * Each destination only renders the composable the caller passes in, so the screens and their
 * dependencies live with the caller.
 */
package level.game.feature_body.presentation.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import androidx.navigation.compose.navigation
import kotlinx.serialization.Serializable
import level.game.feature_body.presentation.BodySectionViewModel
import level.game.level_core.constants.Screens
import level.game.level_core.data.EventHelper

/** The Body tab's main screen; "BodyMainScreen" in its name shows the tab bar. */
@Serializable data object BodyMainScreenRoute

@Serializable data object BodySeeAllRoute

@Serializable data object BodyDetailsRoute

@Serializable data object BodyWorkoutSeriesRoute

fun NavGraphBuilder.bodyNavigation(
    bottomPadding: Dp,
    eventHelper: EventHelper,
    bodySeeAllScreen: @Composable () -> Unit,
    bodyDetailScreen: @Composable () -> Unit,
    bodyMainScreen: @Composable () -> Unit,
    onNavigate: NavHostController,
    workoutSeriesDetailsScreen: @Composable () -> Unit,
    bodySectionVM: BodySectionViewModel,
) {
    // Navigating to Screens.BodyParent lands on BodyMainScreenRoute. The other three routes are
    // reached by navigating to their objects directly.
    navigation<Screens.BodyParent>(startDestination = BodyMainScreenRoute) {
        composable<BodyMainScreenRoute> { bodyMainScreen() }
        composable<BodySeeAllRoute> { bodySeeAllScreen() }
        composable<BodyDetailsRoute> { bodyDetailScreen() }
        composable<BodyWorkoutSeriesRoute> { workoutSeriesDetailsScreen() }
    }
}
