/*
 * Shared callable with an empty body, for slots that need a ()->Unit value.
 */
package level.game.feature_media_player.audio.presentation

object EmptyAction : ()-> Unit {
    override fun invoke() { /* No-op */ }
}
