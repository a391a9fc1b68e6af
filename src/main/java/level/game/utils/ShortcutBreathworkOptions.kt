/*
 * Options for the breathwork shortcut: they pop the back stack up to the splash screen, with
 * settings from ShortcutBreathworkPopUpBuilder, and launch the target single-top.
 */
package level.game.utils

import androidx.navigation.NavOptionsBuilder

import level.game.level_core.constants.Screens

object ShortcutBreathworkOptions : ((NavOptionsBuilder) -> Unit) {

    override fun invoke(navOptionsBuilder: NavOptionsBuilder) {
        navOptionsBuilder.popUpTo(Screens.SplashScreen, ShortcutBreathworkPopUpBuilder)
        navOptionsBuilder.launchSingleTop = true
    }
}
