package level.game

/** What the app-wide player plays, for the bottom player; progress and duration in milliseconds. */
data class CurrentPlayingMusic(
    val musicName: String = "",
    val musicImage: String = "",
    val musicProgress: Float = 0f,
    val musicDuration: Float = 0f,
    val isPlaying: Boolean = false,
    val activityId: String = "",
)
