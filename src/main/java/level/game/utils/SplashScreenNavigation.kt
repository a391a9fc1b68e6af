/*
 * Adds the splash destination to a navigation graph and, when the splash animation completes,
 * hands routing to LevelNavGraphDeeplinkHandler in the caller's coroutine scope. The composable
 * resolves a HomeViewModel, scoped to the parent graph's back stack entry when one is found. It
 * also remembers a FirebaseDynamicLinkNavigator and a splash-to-today flag so they persist across
 * recompositions. These, together with every caller-supplied value and callback, are passed into
 * the handler.
 */
package level.game.utils

import android.content.Intent
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import level.game.event.HomeScreenState
import level.game.level_core.constants.Screens
import level.game.level_core.data.EventHelper
import level.game.level_core.extensions.getSafeBackStackEntry
import level.game.level_core.firebase.FirebaseDynamicLinkNavigator
import level.game.ui.HomeViewModel
import level.game.ui.SplashScreen
import unnamed.levelContext

/**
 * Registers the splash screen route; once the splash finishes, deeplink handling is launched in [scope].
 */
internal fun NavGraphBuilder.splashScreenNavigation(
    navController: NavHostController,
    scope: CoroutineScope,
    eventHelper: EventHelper,
    intent: Intent,
    isLoggedIn: Boolean,
    onUacDeeplinkFound: (String, String, String) -> Unit,
    callDeeplinkAnalysis: (String) -> Unit,
    courseAdParam: String,
    isNetworkConnected: Boolean,
    state: HomeScreenState,
    noInternet: () -> Unit,
    metaCourseAdParamFound: (String, String) -> Unit,
) {
    composable<Screens.SplashScreen>(
        content = {
            // Share the HomeViewModel of the parent graph's entry when there is one
            val parentRoute = it.destination.parent?.route
            val parentEntry = remember(it) {
                // remember is keyed on the back stack entry, so the parent lookup reruns only when
                // the entry changes. A destination with no parent route gets no parent entry.
                if (parentRoute != null) {
                    navController.getSafeBackStackEntry(parentRoute)
                } else {
                    null
                }
            }
            val homeViewModel: HomeViewModel = parentEntry?.let {
                // Scoping to the parent entry lets destinations under the same parent graph share
                // one HomeViewModel. When no parent entry is found, the model is scoped to the
                // splash entry itself.
                hiltViewModel<HomeViewModel>(
                    it
                )
            } ?: hiltViewModel<HomeViewModel>()

            val dynamicLinkNavigator = remember {
                FirebaseDynamicLinkNavigator()
            }
            val levelContext = levelContext()
            val splashToTodayEventCalled = remember {
                // The flag is created once per composition of this destination and passed to the
                // handler as the MutableState object itself, so every handler built here receives
                // the same state.
                mutableStateOf(false)
            }

            SplashScreen(
                onAnimationComplete = {
                    scope.launch {
                        // A new handler is built each time the animation-complete callback fires.
                        // navigate() runs in the caller-supplied scope, not in one tied to this
                        // composable.
                        LevelNavGraphDeeplinkHandler(
                            levelContext = levelContext,
                            firebaseDynamicLinkNavigator = dynamicLinkNavigator,
                            eventHelper = eventHelper,
                            intent = intent,
                            navController = navController,
                            isLoggedIn = isLoggedIn,
                            onUacDeeplinkFound = onUacDeeplinkFound,
                            callDeeplinkAnalysis = callDeeplinkAnalysis,
                            courseAdParam = courseAdParam,
                            homeViewModel = homeViewModel,
                            isNetworkConnected = isNetworkConnected,
                            state = state,
                            noInternet = noInternet,
                            splashToTodayEventCalledState = splashToTodayEventCalled,
                            metaCourseAdParamFound = metaCourseAdParamFound
                        ).navigate()
                    }
                }
            )
        },
    )
}
