/*
 * Builds one navigation item for each bottom tab and marks a tab selected when its route shows up
 * in the current destination's hierarchy. Icon and label colours animate toward their selected or
 * unselected values. A click goes to a handler that navigates to that tab's route.
 */
package level.game

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavDestination
import androidx.navigation.NavDestination.Companion.hierarchy
import level.game.level_core.ui.contentColor
import level.game.navigation.BottomNavTabs

class NavBarRowContent(
    private val currentDestination: NavDestination?,
    private val activity: MainActivity,
    private val typography: Typography
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        with(scope) {
            BottomNavTabs.entries.forEach { tab ->
                val selected = currentDestination?.hierarchy?.any {
                    it.route?.contains(tab.route) == true
                } == true

                // The State objects, not their values, are passed on, so the icon and label read
                // the current animated colour when they draw.
                val tabIconColor = animateColorAsState(
                    targetValue = if (selected) contentColor else Color(0xffB4B4B4),
                    label = "animate_the_color_of_the_icon_based_on_the_selection_of_the_tab"
                )

                val tabTextColor = animateColorAsState(
                    targetValue = if (selected) Color.White else Color(0xff9A9A9A),
                    label = "animate_the_color_of_the_text_based_on_the_selection_of_the_tab"
                )

                NavigationBarItem(
                    selected = selected,
                    onClick = NavTabClickHandler(currentDestination, tab, activity),
                    icon = { NavTabIconContent(tab, tabIconColor)() },
                    label = { NavTabLabelContent(tab, typography, tabTextColor)() }
                )
            }
        }
    }
}
