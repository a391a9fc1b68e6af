package level.game.feature_media_player.common

/** Commands for [LevelPlayer] from outside a player screen. */
sealed class PlayerEvents {
    data object SeekToNext : PlayerEvents()
    data object PlayPause : PlayerEvents()
    data object Backward : PlayerEvents()

    /** One of LevelPlayer.REPEAT_MODE_OFF, _ONE, _ALL. */
    data class ChangeRepeatMode(val repeatMode: Int) : PlayerEvents()
}
