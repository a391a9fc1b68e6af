/*
 * Chooses the first screen after splash when no dynamic link is found. The checks run in order. A
 * course ad parameter for a logged-out user wins first. Next comes the welcome flow for users the
 * view model reports as logged out while online. Then come the online home paths, and finally the
 * noInternet callback. Online with saved onboarding tags, a shortcut action picks its screen, an
 * unknown action goes home and no action leads to the old onboarding. Without saved tags the old
 * onboarding opens with OldOnboardingOptions.
 */
package level.game.utils

import android.content.Intent

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

import level.game.event.HomeScreenState
import level.game.level_core.constants.Screens
import level.game.level_core.data.EventHelper
import level.game.level_core.extensions.safeNavigate
import level.game.ui.HomeViewModel

class HomeStartNavigation(
    private val isLoggedIn: Boolean,
    private val courseAdParam: String,
    private val navController: NavHostController,
    private val homeViewModel: HomeViewModel,
    private val isNetworkConnected: Boolean,
    private val eventHelper: EventHelper,
    private val state: HomeScreenState,
    private val intent: Intent,
    private val noInternet: () -> Unit,
    private val splashToTodayEventCalledState: MutableState<Boolean>
) : (() -> Unit) {

    override fun invoke() {
        // The course route does not check the network, so a logged-out user with a course ad
        // parameter reaches it even offline.
        if (!isLoggedIn && courseAdParam.isNotEmpty()) {
            navController.safeNavigate(Screens.CourseParent(courseAdParam))
        } else if (!homeViewModel.isUserLoggedIn() && isNetworkConnected) {
            // Both analytics events are sent before navigating, on every call that reaches this
            // branch.
            eventHelper.logFirebaseEvent(
                "lvlana_android_welcome_page"
            )
            eventHelper.logFacebookEvent(
                "lvlmt_android_welcome_page"
            )
            navController.safeNavigate(Screens.OnboardingParent, WelcomeOptions)
        } else if (isNetworkConnected) {
            if (state.areOnboardingTagsSaved) {
                // A null or empty action counts as a plain launch and falls through to the old
                // onboarding route in the else branch.
                if (intent.action != null && intent.action != "") {
                    // App shortcut actions open their screen directly
                    when (intent.action) {
                        "ShortcutBreathwork" -> {
                            navController.safeNavigate(
                                Screens
                                    .BreathworkPlayer(
                                        practiceId = "1566",
                                        mindLevel = "Shortcut Menu",
                                        bingeCall = true
                                    ),
                                ShortcutBreathworkOptions
                            )
                        }
                        "ShortcutMind" -> {
                            navController.safeNavigate(
                                Screens.MindMainScreen,
                                ShortcutMindOptions
                            )
                        }
                        "ShortcutBody" -> {
                            navController.safeNavigate(
                                Screens.BodyParent,
                                ShortcutBodyOptions
                            )
                        }
                        "ShortcutSleep" -> {
                            navController.safeNavigate(
                                Screens.SleepParent,
                                ShortcutSleepOptions
                            )
                        }
                        "ShortcutDiary" -> {
                            navController.safeNavigate(
                                Screens.HomeScreen(
                                    isShortcutToDiary = true
                                ),
                                ShortcutDiaryOptions
                            )
                        }
                        else -> {
                            // An action that matches no shortcut opens the home screen, and
                            // SplashHomeNavigation logs the Today visit and trims the splash from
                            // the stack.
                            navController.safeNavigate(
                                Screens.HomeScreen(), SplashHomeNavigation(
                                    intent,
                                    eventHelper,
                                    splashToTodayEventCalledState
                                )
                            )
                        }
                    }
                } else {
                    // Online, with tags saved and no action, the user goes to the old onboarding
                    // route, which can still log a Today visit through
                    // SplashOldOnboardingNavigation.
                    navController.safeNavigate(
                        Screens.OldOnboarding(),
                        SplashOldOnboardingNavigation(
                            intent,
                            eventHelper,
                            splashToTodayEventCalledState
                        )
                    )
                }
            } else {
                navController.safeNavigate(
                    Screens.OldOnboarding(),
                    OldOnboardingOptions
                )
            }
        } else {
            // Reached whenever the network is down, unless the course branch matched first.
            noInternet.invoke()
        }
    }
}
