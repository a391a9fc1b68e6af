/*
 * Navigation options for the move from splash to home that also log the Today page visit once per
 * shared flag. After that check, the splash screen is popped through SplashHomePopUpBuilder and
 * the target launches single-top.
 */
package level.game.utils

import android.content.Intent

import androidx.compose.runtime.MutableState
import androidx.navigation.NavOptionsBuilder

import level.game.level_core.constants.Screens
import level.game.level_core.data.EventHelper

class SplashHomeNavigation(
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
                // The flag is set before the event is sent. A widget launch leaves the flag false,
                // so a later non-widget launch can still log.
                splashToTodayEventCalledState.value = true
                eventHelper.pageVisitEvent(
                    screenName = "Today",
                    source = "Splash"
                )
            }
        }
        navOptionsBuilder.popUpTo(Screens.SplashScreen, SplashHomePopUpBuilder)
        navOptionsBuilder.launchSingleTop = true
    }
}
