/*
 * Empty-bodied stoppage callback passed by TwentyMinuteTimerAction when it schedules a playback
 * stop.
 */
package level.game.feature_media_player.audio.presentation

object TimerStoppageCallback :()->Unit {
    override fun invoke() {
    }
}
