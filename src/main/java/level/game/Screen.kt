/*
 * Ties each main section to a bottom tab route; substring lookups take the first match in
 * declaration order.
 */
package level.game

import level.game.navigation.BottomNavTabs

enum class Screen(val route: String) {
    EXTRAS(BottomNavTabs.Insights.route),
    BODY(BottomNavTabs.Body.route),
    MIND(BottomNavTabs.Mind.route),
    SLEEP(BottomNavTabs.Sleep.route),
    HOME(BottomNavTabs.Today.route)
}
