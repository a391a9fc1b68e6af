/*
 * Acts as a Compose DisposableEffect body in class form. It registers a lifecycle observer that
 * asks AppWidgetManager, on every resume, whether any streak widget instance is placed, and
 * records the answer. The observer is removed when the effect is disposed, so it lives only as
 * long as the composition.
 */
package level.game.feature_post_activity.presentation

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

import level.game.level_core.components.LevelContext
import level.game.level_core.data.StreakWidgetReceiver

internal class WidgetAddedEffect(
    private val lifecycleOwner: LifecycleOwner,
    private val context: Context,
    private val levelContext: LevelContext,
    private val isWidgetAdded: MutableState<Boolean>,
) : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult {
        val observer = LifecycleEventObserver { _, event ->
            // Re-check whether the streak widget is placed each time the screen resumes
            if (event == Lifecycle.Event.ON_RESUME) {
                val appManager = AppWidgetManager.getInstance(context)
                val thisWidget = ComponentName(context, StreakWidgetReceiver::class.java)
                // An empty id array means no instance of this widget provider is currently placed.
                isWidgetAdded.value = appManager.getAppWidgetIds(thisWidget).isNotEmpty()

                // The shared LevelContext flag is only ever raised here and never cleared, while
                // the local state follows each check.
                if (isWidgetAdded.value) {
                    levelContext.isWidgetAdded().value = true
                }
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)

        return scope.onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }
}
