/*
 * Composable navigation destination for the referral screen. It takes a ReferralViewModel from the
 * parent navigation graph's back-stack entry when that entry can be found, so other destinations
 * in the same graph share its state, and otherwise from this entry. The view model's state flow is
 * collected and passed to ReferralScreen, along with callbacks that go back into the view model or
 * the NavHostController.
 */
package level.game.utils

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.toRoute

import level.game.level_core.constants.Screens
import level.game.level_core.data.EventHelper
import level.game.level_core.extensions.getSafeBackStackEntry
import level.game.level_core.extensions.safeNavigate
import level.game.level_core.screens.referral.ReferralScreen
import level.game.level_core.screens.referral.ReferralViewModel

class ReferralScreenDestination(
    private val navController: NavHostController,
    private val eventHelper: EventHelper,
) {
    @Composable
    operator fun invoke(
        composable: AnimatedContentScope,
        it: NavBackStackEntry,
    ) {
        // Decodes the typed route so the close callback can pop back to exactly this destination,
        // inclusive.
        val screens = it.toRoute<Screens.ReferralScreen>()
        val navGraphRoute = it.destination.parent?.route
        // Share the view model with the parent graph's entry when there is one
        val viewModel: ReferralViewModel = if (navGraphRoute == null) {
            hiltViewModel()
        } else {
            // Keyed on the entry, so the parent lookup is not redone on each recomposition; if the
            // lookup returns null, the view model is scoped to this entry instead.
            val parentEntry = remember(it) {
                navController.getSafeBackStackEntry(navGraphRoute)
            }
            parentEntry?.let { entry -> hiltViewModel<ReferralViewModel>(entry) } ?: hiltViewModel()
        }
        val referralScreenState = viewModel.referralScreenState.collectAsState()
        val context = LocalContext.current
        // Keyed on Unit, so stats load once when the destination enters composition, not on every
        // recomposition; the refresh callback below reloads them on demand.
        LaunchedEffect(Unit) {
            viewModel.getReferralStats(context)
        }
        // Arguments are passed by position, so their order must match ReferralScreen's parameter
        // list.
        ReferralScreen(
            referralScreenState.value.referralStats,
            viewModel::updateTransactionScreenState,
            ReferralCodeSharedHandler(viewModel, context),
            { navController.popBackStack() },
            eventHelper,
            { navController.popBackStack(screens, inclusive = true) },
            { method -> viewModel.onAddPaymentMethodClicked(context, method); navController.safeNavigate(Screens.CashRewardScreen) },
            referralScreenState.value,
            viewModel::updateBankAccountList,
            viewModel::addNewBankAccount,
            { viewModel.getReferralStats(context) },
            viewModel::redeemReferralCode,
            {
                eventHelper.pageVisitEvent("Rewards History","Referred Screen")
                eventHelper.buttonClickedEvent("Rewards History","Referred Screen")
                // Reads the state at click time; if stats have not loaded, the events are still
                // logged but no navigation happens.
                if (referralScreenState.value.referralStats != null) {
                    navController.safeNavigate(Screens.ReferredScreen)
                }
            },
        )
    }

}
