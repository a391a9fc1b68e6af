/*
 * Suspend block, run in the coroutine that LaunchPlayBackwardHandler launches, that sends a
 * Backward event to the activity's player listener.
 */
package level.game

import kotlinx.coroutines.CoroutineScope
import level.game.feature_media_player.common.PlayerEvents

class PlayBackwardSuspend(
    private val activity: MainActivity
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.levelPlayerListener.onPlayerEvents(PlayerEvents.Backward)
    }
}
