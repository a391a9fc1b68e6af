/*
 * Defines the bottom-bar tabs. Each one pairs a route string with a label and a drawable id. The
 * route comes from routeOf on each destination's serializable route type, so a tab's route follows
 * any rename of that type rather than a hand-written string.
 */
package level.game.navigation

import kotlinx.serialization.serializer
import level.game.feature_body.presentation.screens.BodyMainScreenRoute
import level.game.feature_sleep.SleepMainScreenRoute
import level.game.level_core.constants.Screens
import level.game.level_resources.R

/** A type-safe route's string: its serial name, which a destination's route starts with. */
private inline fun <reified T> routeOf() = serializer<T>().descriptor.serialName

/**
 * Declaration order sets each tab's ordinal and its place in entries.
 */
enum class BottomNavTabs(val route: String, val screenName: String, val iconId: Int) {
    Today(routeOf<Screens.HomeScreen>(), "Today", R.drawable.ic_tab_today),
    Mind(routeOf<Screens.MindMainScreen>(), "Mind", R.drawable.ic_tab_mind),
    Body(routeOf<BodyMainScreenRoute>(), "Body", R.drawable.ic_tab_body),
    Sleep(routeOf<SleepMainScreenRoute>(), "Sleep", R.drawable.ic_tab_sleep),
    Insights(routeOf<Screens.InsightsParent>(), "Insights", R.drawable.ic_tab_insights)
}
