/*
 * Registers the affirmation destination as a plain screen whose Done button is its only action.
 */
package level.game.feature_affirmation

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import level.game.level_core.constants.Screens
import level.game.level_core.data.EventHelper
import level.game.utils.PlainButton
import level.game.utils.PlainScreen

fun NavGraphBuilder.affirmationNavigation(
    eventHelper: EventHelper,
    navController: NavHostController,
    getTodaysTaskList: () -> Unit,
) {
    composable<Screens.AffirmationParent> {
        PlainScreen("Affirmation", navController, eventHelper) {
            PlainButton("Done") {
                // Called before navigateUp, so the task reload has already been requested when the
                // previous screen returns.
                getTodaysTaskList()
                navController.navigateUp()
            }
        }
    }
}
