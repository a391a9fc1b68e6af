/*
 * Start and shortcut options are aliases of the old-onboarding builders, so they all behave alike
 * and change together.
 */
package level.game.utils

import androidx.navigation.NavOptionsBuilder

/** Start options: pop the splash (inclusive), single top. */
val WelcomeOptions = OldOnboardingOptions
val ShortcutMindOptions = OldOnboardingOptions
val ShortcutBodyOptions = OldOnboardingOptions
val ShortcutSleepOptions = OldOnboardingOptions
val ShortcutDiaryOptions = OldOnboardingOptions
val ShortcutBreathworkPopUpBuilder = OldOnboardingPopUpBuilder
val SplashHomePopUpBuilder = OldOnboardingPopUpBuilder
val SplashOldOnboardingPopUpBuilder = OldOnboardingPopUpBuilder
/**
 * Payment navigation only sets single top, with no pop-up, so the entries below it stay on the
 * back stack.
 */
val PaymentNavigationOptions: NavOptionsBuilder.() -> Unit = { launchSingleTop = true }
