/*
 * Starts launch-time navigation by handing FirebaseDynamicLinkNavigator every input it needs, with
 * the branch behaviour wrapped in callback objects. CourseAdParamNavigation handles a found course
 * ad parameter, HomeStartNavigation handles the case where no dynamic link is present, and
 * ToggleDeeplinkAndAnalyze handles deeplink analysis. UAC deeplinks go straight to the caller's
 * onUacDeeplinkFound. The navigator decides which callback runs. All of them share the same
 * navController, intent and eventHelper, so every path acts on one back stack.
 */
package level.game.utils

import android.content.Intent

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

import level.game.event.HomeScreenState
import level.game.level_core.components.LevelContext
import level.game.level_core.data.EventHelper
import level.game.level_core.firebase.FirebaseDynamicLinkNavigator
import level.game.ui.HomeViewModel

class LevelNavGraphDeeplinkHandler(
    private val levelContext: LevelContext,
    private val firebaseDynamicLinkNavigator: FirebaseDynamicLinkNavigator,
    private val eventHelper: EventHelper,
    private val intent: Intent,
    private val navController: NavHostController,
    private val isLoggedIn: Boolean,
    private val onUacDeeplinkFound: (uacUrl: String, onboardingTagId: String, message: String) -> Unit,
    private val callDeeplinkAnalysis: (deeplink: String) -> Unit,
    private val courseAdParam: String,
    private val homeViewModel: HomeViewModel,
    private val isNetworkConnected: Boolean,
    private val state: HomeScreenState,
    private val noInternet: () -> Unit,
    private val splashToTodayEventCalledState: MutableState<Boolean>,
    private val metaCourseAdParamFound: (courseAdParam: String, utmSource: String) -> Unit
) {

    /**
     * Premium status is read from levelContext once, when the call is made, and the callback
     * objects are built anew on each call.
     */
    suspend fun navigate() {
        // isLoggedIn, courseAdParam and isNetworkConnected reach the callbacks as fixed values
        // captured when this handler was constructed.
        firebaseDynamicLinkNavigator.navigate(
            isCurrentUserPremium = levelContext.isCurrentUserPremium.value,
            isLoggedIn = isLoggedIn,
            eventHelper = eventHelper,
            intent = intent,
            navController = navController,
            onUacDeeplinkFound = onUacDeeplinkFound,
            metaCourseParamFound = CourseAdParamNavigation(
                isLoggedIn = isLoggedIn,
                metaCourseAdParamFound = metaCourseAdParamFound,
                navController = navController
            ),
            noDynamicLinkPresent = HomeStartNavigation(
                isLoggedIn = isLoggedIn,
                courseAdParam = courseAdParam,
                navController = navController,
                homeViewModel = homeViewModel,
                isNetworkConnected = isNetworkConnected,
                eventHelper = eventHelper,
                state = state,
                intent = intent,
                noInternet = noInternet,
                splashToTodayEventCalledState = splashToTodayEventCalledState
            ),
            callDeeplinkAnalysis = ToggleDeeplinkAndAnalyze(
                levelContext = levelContext,
                callDeeplinkAnalysis = callDeeplinkAnalysis
            )
        )
    }
}
