/*
 * Composable destination for the UPI and bank payout screen, backed by the same ReferralViewModel
 * type as the referral screen. When the destination sits in a nested graph, the view model comes
 * from that graph's back-stack entry, so payout details edited here and referral state elsewhere
 * in the graph live in one instance. On entry it loads payment history and the saved account list,
 * then passes the collected state and the view model's update methods to UpiTransactionScreen.
 */
package level.game.utils

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import level.game.level_core.constants.Screens
import level.game.level_core.data.EventHelper
import level.game.level_core.extensions.getSafeBackStackEntry
import level.game.level_core.extensions.safeNavigate
import level.game.level_core.screens.referral.ReferralViewModel
import level.game.level_core.screens.referral.UpiTransactionScreen

class UpiTransactionDestination(
    private val navController: NavHostController,
    private val eventHelper: EventHelper,
) {
    @Composable
    operator fun invoke(composable: AnimatedContentScope, it: NavBackStackEntry) {
        val navGraphRoute = it.destination.parent?.route
        // Share the view model with the parent graph's entry when there is one
        val viewModel: ReferralViewModel = if (navGraphRoute == null) {
            hiltViewModel()
        } else {
            // Remembered per entry; if the lookup returns null, the view model falls back to this
            // entry's own scope.
            val parentEntry = remember(it) {
                navController.getSafeBackStackEntry(navGraphRoute)
            }
            parentEntry?.let { entry -> hiltViewModel<ReferralViewModel>(entry) } ?: hiltViewModel()
        }
        val referralScreenState = viewModel.referralScreenState.collectAsState()
        // Runs once when the destination enters composition; the account list can be reloaded
        // later through the getUpiList callback.
        LaunchedEffect(Unit) {
            viewModel.getAllPaymentHistory()
            viewModel.getBankAccountList()
        }
        // The rewards-history click reuses ReferralPaymentHistoryClick, so it logs the same events
        // and navigates the same way as elsewhere.
        UpiTransactionScreen(eventHelper = eventHelper, backButtonClick = { navController.popBackStack() },
            referralState = referralScreenState.value,
            updateTransactionScreenState = viewModel::updateTransactionScreenState,
            getUpiList = viewModel::getBankAccountList,
            getUpiType = viewModel::getUpiType,
            onEditUpi = viewModel::updateBankAccountList,
            onAddBankAccount = viewModel::addNewBankAccount,
            onEditIfsc = viewModel::updateIfscCode,
            onPanChange = viewModel::updatePanNumber,
            onChangeBankName = viewModel::updateBankName,
            onChangeAccountNumber = viewModel::updateBankAccountNumber,
            onChangeUpiId = viewModel::updateUpiId,
            onClickRewardsHistory = ReferralPaymentHistoryClick(eventHelper, navController)
        )

    }
}
