/*
 * Sets the skip-sleep flag and clears the chosen timer by passing null to onTimerSet. It then asks
 * the media service, if there is one, to schedule a twenty-minute stoppage with
 * EmptyStoppageCallback.
 */
package level.game.feature_media_player.audio.presentation

import level.game.feature_media_player.audio.data.MediaPlayerService
import level.game.level_core.domain.AudioStoppageTime

class TwentyMinuteSleepAction(
    private val skipSleep:(Boolean)->Unit,
    private val onTimerSet:(AudioStoppageTime?)->Unit,
    private val sleepPlayerService:MediaPlayerService?,
):()-> Unit {
    override fun invoke() {
        skipSleep.invoke(true)
        onTimerSet.invoke(null)
        sleepPlayerService?.scheduleMediaStoppage(
            AudioStoppageTime.TWENTY_MINUTES,
            EmptyStoppageCallback,
            true)
    }
}
