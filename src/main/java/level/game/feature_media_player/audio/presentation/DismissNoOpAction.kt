/*
 * Callable whose invocation does nothing, for any dismiss-style callback slot.
 */
package level.game.feature_media_player.audio.presentation

object DismissNoOpAction : ()->Unit {
    override fun invoke() { }
}
