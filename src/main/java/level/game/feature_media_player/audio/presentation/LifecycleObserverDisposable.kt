/*
 * Undoes what LifecycleObserverEffect set up when the Compose effect leaves composition. It
 * detaches the observer from the owner's lifecycle, then runs the recently-played sleep loader
 * once more, so that loader runs both on ON_STOP and on disposal.
 */
package level.game.feature_media_player.audio.presentation

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class LifecycleObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
    private val loadRecentlyPlayedSleep:()->Unit
): DisposableEffectResult{
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
        loadRecentlyPlayedSleep.invoke()
    }
}
