/*
 * Sends PlayPause only while the held state reports not playing, so it starts playback but never
 * pauses it.
 */
package level.game.feature_media_player.audio.presentation

class PlayPauseIfStopped(
    private val state: AudioPlayerStates,
    private val onEvent:(UIEvents)->Unit
):()->Unit{
    override fun invoke() {
        if (!state.isPlaying) {
            onEvent.invoke(UIEvents.PlayPause)
        }
    }
}
