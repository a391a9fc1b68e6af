/*
 * Works as a no-argument click callback for the rewards history button. It reads the current
 * referral tab from the shared Compose State at click time, logs a page visit and a button click,
 * and then navigates to the referral payment history screen.
 */
package level.game.utils

import androidx.compose.runtime.State
import androidx.navigation.NavHostController
import level.game.level_core.constants.Screens
import level.game.level_core.data.EventHelper
import level.game.level_core.extensions.safeNavigate
import level.game.level_core.screens.referral.ReferralScreenState

internal class ReferralHistoryAction(
    private val eventHelper: EventHelper,
    private val navController: NavHostController,
    private val referralScreenState: State<ReferralScreenState>,
) : () -> Unit {

    override fun invoke() {
        onRewardsHistoryClick()
    }

    fun onRewardsHistoryClick() {
        // Tab index 0 maps to Referral Information and any other index maps to My Referrals. The
        // same label is sent as the previous page here and as the button's page below.
        eventHelper.pageVisitEvent(
            pageName = "Rewards History",
            previousPageName = if (referralScreenState.value.selectedTab == 0)
                "Referral Information" else "My Referrals"
        )

        eventHelper.buttonClickedEvent(
            buttonName = "Rewards History",
            pageName = if (referralScreenState.value.selectedTab == 0)
                "Referral Information" else "My Referrals"
        )

        navController.safeNavigate(Screens.ReferralPaymentHistory)
    }
}
