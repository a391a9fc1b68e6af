/*
 * Singleton callable with an empty body; SleepPlayerItemContent passes it as skipBreathe.
 */
package level.game.feature_media_player.audio.presentation

object NoOpAction : ()->Unit {
    override fun invoke() { }
}
