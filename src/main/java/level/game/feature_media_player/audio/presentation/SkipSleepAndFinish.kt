/*
 * Calls skipSleep(false), then finishes the Activity found from the context; if no Activity is
 * found, only skipSleep runs.
 */
package level.game.feature_media_player.audio.presentation

import android.app.Activity
import android.content.Context

import level.game.level_core.extensions.findActivity

class SkipSleepAndFinish(
    private val skipSleep:(Boolean)->Unit,
    private val context: Context
):()->Unit {
    override fun invoke(){
        skipSleep.invoke(false)
        context.findActivity()?.finish()
    }
}
