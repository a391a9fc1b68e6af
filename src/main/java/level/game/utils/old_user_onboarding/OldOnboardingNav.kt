/*
 * Adds the old-onboarding route: a welcome-back screen whose Continue button goes to the home
 * screen.
 */
package level.game.utils.old_user_onboarding

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import level.game.event.HomeScreenEvents
import level.game.event.HomeScreenState
import level.game.level_core.constants.Screens
import level.game.level_core.extensions.safeNavigate
import level.game.utils.PlainButton
import level.game.utils.PlainScreen

fun NavGraphBuilder.oldOnboardingNav(
    navController: NavHostController,
    state: HomeScreenState,
    onEvents: (HomeScreenEvents) -> Unit,
) {
    composable<Screens.OldOnboarding> {
        PlainScreen("Welcome back", navController) {
            PlainButton("Continue") {
                // popUpTo with inclusive removes the OldOnboarding entry itself, so pressing back
                // from home does not return to this screen.
                navController.safeNavigate(Screens.HomeScreen()) { popUpTo<Screens.OldOnboarding> { inclusive = true } }
            }
        }
    }
}
