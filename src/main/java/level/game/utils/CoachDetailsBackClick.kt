package level.game.utils

import androidx.navigation.NavHostController

/** Back from the coach details screen. */
internal class CoachDetailsBackClick(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}
