/*
 * Runs the same three steps as TwentyMinuteSleepAction in a different order. It clears the chosen
 * timer, then schedules the twenty-minute stoppage with TimerStoppageCallback when a service
 * exists. Only then does it call skipSleep(true), which runs even when the service is null.
 */
package level.game.feature_media_player.audio.presentation

import level.game.feature_media_player.audio.data.MediaPlayerService
import level.game.level_core.domain.AudioStoppageTime

class TwentyMinuteTimerAction(
    private val onTimerSet:(AudioStoppageTime?) -> Unit,
    private val sleepPlayerService:MediaPlayerService?,
    private val skipSleep:(Boolean)->Unit
): () -> Unit {
    override fun invoke() {
        onTimerSet.invoke(null)
        sleepPlayerService?.scheduleMediaStoppage(
            AudioStoppageTime.TWENTY_MINUTES,
            TimerStoppageCallback,
            true)
        skipSleep.invoke(true)
    }
}
