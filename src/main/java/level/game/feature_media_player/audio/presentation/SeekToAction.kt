/*
 * Turns a percent passed to the seek callback into a UIEvents.SeekTo event sent to onEvent.
 */
package level.game.feature_media_player.audio.presentation

class SeekToAction(
    private val onEvent:(UIEvents)-> Unit
):(Float)-> Unit{
    override fun invoke(percent: Float){
        onEvent.invoke(UIEvents.SeekTo(percent))
    }
}
