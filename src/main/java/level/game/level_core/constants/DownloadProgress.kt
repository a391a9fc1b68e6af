package level.game.level_core.constants

/** Where the download of an activity for offline playing stands. */
data class DownloadProgress(val percent: Int = 0, val isDownloading: Boolean = false) {
    val isDownloaded get() = percent == 100
}
