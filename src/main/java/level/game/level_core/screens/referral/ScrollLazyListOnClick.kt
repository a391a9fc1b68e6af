/*
 * Each call launches a coroutine in the given scope that animates the lazy list forward by 250dp,
 * converted to pixels with the supplied density.
 */
package level.game.level_core.screens.referral

import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ScrollLazyListOnClick(
    private val scope : CoroutineScope,
    private val lazyList : LazyListState,
    private val density : Density
) : () -> Unit{
    override fun invoke() {
        scope.launch {
            // animateScrollBy takes pixels, so at density 2.0 this scrolls 500px.
            lazyList.animateScrollBy(with(density) { 250.dp.toPx() })
        }
    }

}
