/*
 * Adds the XP shop destination to a navigation graph as a plain titled screen that can show the
 * source the route was opened with.
 */
package level.game.feature_xp_shop.presentation

import androidx.compose.material3.Text
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import androidx.navigation.toRoute
import level.game.level_core.constants.Screens
import level.game.level_core.data.EventHelper
import level.game.utils.PlainScreen

fun NavGraphBuilder.xpShopNavigation(eventHelper: EventHelper, navHostController: NavHostController) {
    composable<Screens.XpShop> { entry ->
        val source = entry.toRoute<Screens.XpShop>().source
        PlainScreen("XP shop", navHostController, eventHelper) {
            // source defaults to "" in Screens.XpShop, so this line appears only when a caller
            // passed a source.
            if (source.isNotEmpty()) Text("Opened from: $source")
        }
    }
}
