/*
 * Shows the bottom navigation bar only on destinations whose route contains one of the entries in
 * screensToDisplayTabOn. The bar fades in over 100 ms and fades out with the default fade.
 */
package level.game

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.navigation.NavDestination
import level.game.utils.screensToDisplayTabOn

class NavBarVisibilityContent(
    private val currentDestination: NavDestination?,
    private val activity: MainActivity,
    private val typography: Typography
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // A null destination or null route makes every check false, which hides the bar.
        AnimatedVisibility(
            visible = screensToDisplayTabOn.any { currentDestination?.route?.contains(it) == true },
            enter = fadeIn(animationSpec = tween(100)),
            exit = fadeOut(),
            content = { NavBarContent(currentDestination, activity, typography)(this) }
        )
    }
}
