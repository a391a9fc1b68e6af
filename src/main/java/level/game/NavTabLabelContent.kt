/*
 * Draws one tab's name as a single-line label in the small body style, coloured with the animated
 * text colour from the row.
 */
package level.game

import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import level.game.navigation.BottomNavTabs

class NavTabLabelContent(
    private val screen: BottomNavTabs,
    private val typography: Typography,
    private val tabTextColor: State<Color>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Text too wide for the item scrolls as a marquee that repeats Int.MAX_VALUE times, which
        // in practice never stops; the top padding spaces the label below the icon.
        Text(
            text = screen.screenName,
            modifier = Modifier
                .padding(top = 5.dp)
                .basicMarquee(iterations = Int.MAX_VALUE),
            color = tabTextColor.value,
            style = typography.bodySmall,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}
