package level.game.level_core.constants

/** Where the download of an activity for offline playing stands; [percent] runs 0..100. */
data class DownloadProgress(
    val percent: Int = 0,
    val isDownloading: Boolean = false,
    val isDownloaded: Boolean = false,
    val error: String? = null,
)
