/*
 * Commands a player screen sends to AudioViewModel.onUiEvent. SeekTo and UpdateProgress carry
 * percents of the item's length, and SelectedAudioChange carries a queue index.
 */
package level.game.feature_media_player.audio.presentation

/** What a player screen asks of [AudioViewModel] (handleAudioUiEvents); positions are percents. */
sealed class UIEvents {
    data object SeekToPrevious : UIEvents()
    data object Forward : UIEvents()
    data object SeekToNext : UIEvents()
    data object PlayPause : UIEvents()
    data class SeekTo(val position: Float) : UIEvents()
    data class SelectedAudioChange(val index: Int) : UIEvents()
    data class UpdateProgress(val newProgress: Float) : UIEvents()
    data object ChangePlaybackSpeed : UIEvents()
    data object SeekForward : UIEvents()
    data object SeekBackward : UIEvents()
    /**
     * AudioPlayer sends (current + 1) % 3, matching LevelPlayer's 0, 1 and 2 repeat modes.
     */
    data class ChangeRepeatMode(val repeatMode: Int) : UIEvents()
}
