/*
 * Draws the bottom navigation bar inside the animated-visibility scope and fills it with a single
 * row of tabs built for the current destination.
 */
package level.game

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavDestination
import level.game.level_core.ui.darkBackground

class NavBarContent(
    private val currentDestination: NavDestination?,
    private val activity: MainActivity,
    private val typography: Typography
) : @Composable (AnimatedVisibilityScope) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedVisibilityScope) {
        with(scope) {
            // The same dark colour is set as both background and container colour, and the
            // background is applied before the padding, so the 10dp side padding area matches the
            // bar.
            NavigationBar(
                modifier = Modifier
                    .background(darkBackground)
                    .padding(horizontal = 10.dp),
                containerColor = darkBackground,
                content = { NavBarRowContent(currentDestination, activity, typography)(this) }
            )
        }
    }
}
