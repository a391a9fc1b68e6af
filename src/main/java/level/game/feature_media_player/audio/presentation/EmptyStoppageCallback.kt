/*
 * Does nothing when invoked; TwentyMinuteSleepAction passes it as the stoppage callback.
 */
package level.game.feature_media_player.audio.presentation

object EmptyStoppageCallback : ()-> Unit {
    override fun invoke() { }
}
