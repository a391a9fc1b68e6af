/*
 * Logs a Timer/Sleep button click when an EventHelper is present, then shows the timer screen by
 * setting the shared visibility state to true.
 */
package level.game.feature_media_player.audio.presentation

import androidx.compose.runtime.MutableState

import level.game.level_core.data.EventHelper

class TimerScreenOpenAction(
    private val eventHelper:EventHelper?,
    private val isTimerScreenVisible:MutableState<Boolean>
): ()->Unit {
    override fun invoke(){
        eventHelper?.buttonClickedEvent("Timer", "Sleep")
        isTimerScreenVisible.value = true
    }
}
