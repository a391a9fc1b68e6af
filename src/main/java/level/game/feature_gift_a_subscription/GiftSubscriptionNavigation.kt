/*
 * Registers the GiftSubscriptionParent destination as a PlainScreen whose only content is the
 * UNPAID_NOTE text.
 */
package level.game.feature_gift_a_subscription

import androidx.compose.material3.Text
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import level.game.level_core.constants.Screens
import level.game.level_core.data.EventHelper
import level.game.utils.PlainScreen
import level.game.utils.UNPAID_NOTE

fun NavGraphBuilder.giftSubscriptionNavigation(eventHelper: EventHelper, navHostController: NavHostController) {
    // The route is matched by the Screens.GiftSubscriptionParent type itself, so no arguments are
    // read.
    composable<Screens.GiftSubscriptionParent> {
        PlainScreen("Gift a subscription", navHostController, eventHelper) {
            Text(UNPAID_NOTE)
        }
    }
}
