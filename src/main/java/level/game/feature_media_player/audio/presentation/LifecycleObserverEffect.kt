/*
 * Serves as the body of a Compose DisposableEffect. Each run builds a fresh OnStopObserver around
 * the given loader and attaches it to the owner's lifecycle. It then returns a
 * LifecycleObserverDisposable that holds that same observer instance, so disposal detaches exactly
 * the observer added here.
 */
package level.game.feature_media_player.audio.presentation

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.lifecycle.LifecycleOwner

class LifecycleObserverEffect(
    private val lifecycleOwner: LifecycleOwner,
    private val loadRecentlyPlayedSleep:()->Unit
): (DisposableEffectScope)-> DisposableEffectResult{
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult{
        val observer = OnStopObserver(
            loadRecentlyPlayedSleep = loadRecentlyPlayedSleep
        )
        lifecycleOwner.lifecycle.addObserver(observer)
        return LifecycleObserverDisposable(lifecycleOwner, observer, loadRecentlyPlayedSleep)
    }
}
