/*
 * Registers the premium-plans destination, which shows where it was opened from and a fixed note.
 */
package level.game.feature_payments

import androidx.compose.material3.Text
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import androidx.navigation.toRoute
import level.game.level_core.constants.Screens
import level.game.level_core.data.EventHelper
import level.game.utils.PlainScreen
import level.game.utils.UNPAID_NOTE

fun NavGraphBuilder.paymentsNavigation(eventHelper: EventHelper, navController: NavHostController) {
    composable<Screens.PaymentParent> { entry ->
        val route = entry.toRoute<Screens.PaymentParent>()
        // source wins, and imFrom is used only when source is empty. When both are empty, the
        // "Opened from" line is hidden.
        val openedFrom = route.source.ifEmpty { route.imFrom }
        PlainScreen("Premium plans", navController, eventHelper) {
            if (openedFrom.isNotEmpty()) Text("Opened from: $openedFrom")
            Text(UNPAID_NOTE)
        }
    }
}
