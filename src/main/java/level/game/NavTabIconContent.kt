/*
 * Draws one tab's icon from its drawable resource at 25dp, tinted with the animated colour
 * supplied by the row.
 */
package level.game

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import level.game.navigation.BottomNavTabs

class NavTabIconContent(
    private val screen: BottomNavTabs,
    private val tabIconColor: State<Color>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The content description is null, so the icon adds no description of its own and the
        // label carries the tab name.
        Icon(
            painter = painterResource(screen.iconId),
            contentDescription = null,
            modifier = Modifier.size(25.dp),
            tint = tabIconColor.value
        )
    }
}
