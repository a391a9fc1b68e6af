/*
 * Lifecycle observer that reacts only to ON_STOP, running the recently-played sleep loader at that
 * point; every other lifecycle event is ignored.
 */
package level.game.feature_media_player.audio.presentation

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class OnStopObserver(
    private val loadRecentlyPlayedSleep:()->Unit
) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_STOP) {
            loadRecentlyPlayedSleep.invoke()
        }
    }
}
