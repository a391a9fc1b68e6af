package level.game.utils

import androidx.navigation.NavOptionsBuilder

object PaymentNavigationLambda : ((NavOptionsBuilder) -> Unit) {

    override fun invoke(navOptionsBuilder: NavOptionsBuilder) {
        // Single-top stops a second payment screen from stacking on the first.
        navOptionsBuilder.launchSingleTop = true
    }
}
