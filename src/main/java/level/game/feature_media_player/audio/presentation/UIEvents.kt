package level.game.feature_media_player.audio.presentation

/** What a player screen asks of [AudioViewModel]; handled by handleAudioUiEvents. */
sealed class UIEvents {
    data object SeekToPrevious : UIEvents()
    data object Forward : UIEvents()
    data object SeekTOoNext : UIEvents()
    data object PlayPause : UIEvents()

    /** [position] is a percent of the item's length, 0..100. */
    data class SeekTo(val position: Float) : UIEvents()
    data class SelectedAudioChange(val index: Int) : UIEvents()

    /** The seek bar moved to [newProgress] percent (shown, not yet sought). */
    data class UpdateProgress(val newProgress: Float) : UIEvents()
    data object ChangePlaybackSpeed : UIEvents()
    data object SeekForward : UIEvents()
    data object SeekBackward : UIEvents()

    /** One of LevelPlayer.REPEAT_MODE_OFF, _ONE, _ALL. */
    data class ChangeRepeatMode(val repeatMode: Int) : UIEvents()
}
