/*
 * Click callback that logs a page-visit event and a button-click event, both tagged "Rewards
 * History" and "Bank Details", then navigates to the referral payment history screen.
 */
package level.game.utils

import androidx.navigation.NavHostController

import level.game.level_core.constants.Screens
import level.game.level_core.data.EventHelper
import level.game.level_core.extensions.safeNavigate

class ReferralPaymentHistoryClick(
    private val eventHelper: EventHelper,
    private val navController: NavHostController
) : () -> Unit {
    override operator fun invoke() {
        eventHelper.pageVisitEvent("Rewards History", "Bank Details")
        eventHelper.buttonClickedEvent("Rewards History", "Bank Details")
        navController.safeNavigate(Screens.ReferralPaymentHistory)
    }
}
