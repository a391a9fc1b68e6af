/*
 * Registers the UpsellPremiumScreen destination as a PlainScreen titled Go premium that shows only
 * the UNPAID_NOTE text.
 */
package level.game.feature_iap.presentation

import androidx.compose.material3.Text
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import level.game.level_core.constants.Screens
import level.game.level_core.data.EventHelper
import level.game.utils.PlainScreen
import level.game.utils.UNPAID_NOTE

fun NavGraphBuilder.iapNavigation(navController: NavHostController, eventHelper: EventHelper) {
    // No route arguments are read, so the screen is the same wherever it was opened from.
    composable<Screens.UpsellPremiumScreen> {
        PlainScreen("Go premium", navController, eventHelper) {
            Text(UNPAID_NOTE)
        }
    }
}
