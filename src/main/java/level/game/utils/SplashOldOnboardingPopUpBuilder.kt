package level.game.utils

import androidx.navigation.PopUpToBuilder

object SplashOldOnboardingPopUpBuilder : ((PopUpToBuilder) -> Unit) {

    override fun invoke(popUpToBuilder: PopUpToBuilder) {
        // Inclusive, so the popUpTo target itself also leaves the back stack.
        popUpToBuilder.inclusive = true
    }
}
