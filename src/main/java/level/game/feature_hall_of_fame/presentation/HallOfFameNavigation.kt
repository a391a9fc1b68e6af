/*
 * Registers the HallOfFameParent destination as a bare PlainScreen titled Hall of fame, passing
 * the shared controller and event helper.
 */
package level.game.feature_hall_of_fame.presentation

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import level.game.level_core.constants.Screens
import level.game.level_core.data.EventHelper
import level.game.utils.PlainScreen

fun NavGraphBuilder.hallOfFameNavigation(navHostController: NavHostController, eventHelper: EventHelper) {
    composable<Screens.HallOfFameParent> {
        PlainScreen("Hall of fame", navHostController, eventHelper)
    }
}
