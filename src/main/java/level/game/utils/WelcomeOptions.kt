package level.game.utils

import androidx.navigation.NavOptionsBuilder

import level.game.level_core.constants.Screens

object WelcomeOptions : ((NavOptionsBuilder) -> Unit) {

    override fun invoke(navOptionsBuilder: NavOptionsBuilder) {
        // The pop is inclusive, so pressing back from the destination never returns to splash.
        navOptionsBuilder.popUpTo(Screens.SplashScreen, OldOnboardingPopUpBuilder)
        navOptionsBuilder.launchSingleTop = true
    }
}
