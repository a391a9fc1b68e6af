package level.game

import androidx.navigation.NavDestination
import level.game.navigation.BottomNavTabs

class NavTabClickHandler(
    private val currentDestination: NavDestination?,
    private val tab: BottomNavTabs,
    private val activity: MainActivity
) : () -> Unit {
    override fun invoke() {
        // Only navigate when the tab is not already the current destination
        if (currentDestination?.route?.contains(tab.route) != true) {
            activity.navController.navigate(tab.route)
        }
    }
}
