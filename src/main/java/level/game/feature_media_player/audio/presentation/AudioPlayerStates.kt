package level.game.feature_media_player.audio.presentation

/** What a player screen shows: [progress] is a percent. */
data class AudioPlayerStates(
    val isPlaying: Boolean = false,
    val progress: Float = 0f,
    val playbackSpeed: Float = 1f,
    val repeatMode: Int = 0,
    val isCompleted: Boolean = false,
)
