package level.game.feature_media_player.common

/** Commands for [LevelPlayer] from outside a player screen (the bottom player, the audio view model). */
sealed class PlayerEvents {
    /** Plays the next item of the queue. */
    data object SeekToNext : PlayerEvents()

    /** Pauses when playing, else plays. */
    data object PlayPause : PlayerEvents()

    /** Plays the previous item of the queue, or the current one from its start. */
    data object Backward : PlayerEvents()

    /** One of [LevelPlayer.REPEAT_MODE_OFF], [LevelPlayer.REPEAT_MODE_ONE], [LevelPlayer.REPEAT_MODE_ALL]. */
    data class ChangeRepeatMode(val repeatMode: Int) : PlayerEvents()
}
