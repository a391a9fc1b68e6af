/*
 * A callable object that pops the navigation back stack once on each invocation.
 */
package level.game.utils

import androidx.navigation.NavHostController

internal class CoachDetailsBackClick(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}
