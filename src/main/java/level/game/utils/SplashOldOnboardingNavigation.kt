/*
 * Navigation options for the route to the old onboarding that log a Today page visit from Splash
 * once per shared flag and skip launches with a widget string-array extra. The splash screen is
 * then popped through SplashOldOnboardingPopUpBuilder and the target launches single-top.
 */
package level.game.utils

import android.content.Intent

import androidx.compose.runtime.MutableState
import androidx.navigation.NavOptionsBuilder

import level.game.level_core.constants.Screens
import level.game.level_core.data.EventHelper

class SplashOldOnboardingNavigation(
    private val intent: Intent,
    private val eventHelper: EventHelper,
    private val splashToTodayEventCalledState: MutableState<Boolean>
) : ((NavOptionsBuilder) -> Unit) {

    override fun invoke(navOptionsBuilder: NavOptionsBuilder) {
        // The splash-to-today visit is logged only once and not for widget launches
        if (!splashToTodayEventCalledState.value) {
            val widgetAction = intent.getStringArrayExtra(
                "widget"
            )
            if (widgetAction == null) {
                // HomeStartNavigation passes this same flag object to SplashHomeNavigation, so the
                // visit is logged once across both paths.
                splashToTodayEventCalledState.value = true
                eventHelper.pageVisitEvent(
                    screenName = "Today",
                    source = "Splash"
                )
            }
        }
        navOptionsBuilder.popUpTo(Screens.SplashScreen, SplashOldOnboardingPopUpBuilder)
        navOptionsBuilder.launchSingleTop = true
    }
}
