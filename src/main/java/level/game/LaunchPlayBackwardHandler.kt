/*
 * Callback that, when invoked, launches a coroutine sending a backward event to the player.
 */
package level.game

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class LaunchPlayBackwardHandler(
    private val scope: CoroutineScope,
    private val activity: MainActivity
) : () -> Unit {
    override fun invoke() {
        scope.launch(block = PlayBackwardSuspend(activity))
    }
}
