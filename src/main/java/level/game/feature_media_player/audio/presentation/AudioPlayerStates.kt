package level.game.feature_media_player.audio.presentation

import level.game.feature_media_player.common.LevelPlayer

/** What a player screen shows: [progress] is a percent (0..100), times are in milliseconds. */
data class AudioPlayerStates(
    val isPlaying: Boolean = false,
    val isLoading: Boolean = false,
    val progress: Float = 0f,
    val positionMs: Long = 0,
    val durationMs: Long = 0,
    val playbackSpeed: Float = 1f,
    val repeatMode: Int = LevelPlayer.REPEAT_MODE_OFF,
    val isCompleted: Boolean = false,
    val currentIndex: Int = 0,
    val error: String? = null,
)
