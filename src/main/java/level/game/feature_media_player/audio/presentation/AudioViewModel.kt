package level.game.feature_media_player.audio.presentation

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.IOException
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import level.game.feature_media_player.common.LevelPlayer
import level.game.level_core.components.LevelContext
import level.game.level_core.constants.DownloadProgress
import level.game.level_core.data.JwtBuilder
import level.game.level_core.domain.ActivityRepo
import level.game.level_core.domain.ActivityResponse
import level.game.level_core.networking.Status
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * State and commands of a player screen, over the app's one [LevelPlayer]: playing, seeking,
 * speed, repeat mode, and downloading the item for offline playing.
 */
@HiltViewModel
class AudioViewModel @Inject constructor(
    val levelPlayer: LevelPlayer,
    private val activityRepo: ActivityRepo,
    private val jwtBuilder: JwtBuilder,
    private val levelContext: LevelContext,
    @ApplicationContext private val appContext: Context,
) : ViewModel() {

    val playbackSpeeds = listOf(0.5f, 0.75f, 1f, 1.25f, 1.5f, 2f)
    var currentPlaybackSpeed: Float = levelPlayer.playback.value.speed
    var currentRepeatMode: Int = levelPlayer.playback.value.repeatMode

    internal val _observableAudioState = MutableStateFlow(AudioPlayerStates().from(levelPlayer.playback.value))
    val audioState: StateFlow<AudioPlayerStates> = _observableAudioState.asStateFlow()

    private val _downloadProgress = MutableStateFlow(DownloadProgress())
    val downloadProgress: StateFlow<DownloadProgress> = _downloadProgress.asStateFlow()

    private val httpClient by lazy { OkHttpClient() }

    init {
        viewModelScope.launch {
            levelPlayer.playback.collect { playback -> _observableAudioState.update { it.from(playback) } }
        }
    }

    /** For screens: runs [event] through handleAudioUiEvents. */
    fun onUiEvent(event: UIEvents) {
        viewModelScope.launch { handleAudioUiEvents(event) }
    }

    fun goBackward() = levelPlayer.previous()

    fun forward() = levelPlayer.seekBy(FORWARD_MS)

    fun seekToNext() = levelPlayer.next()

    fun playOrPause() = levelPlayer.playOrPause()

    /** [position] is a percent of the item's length. */
    fun seekTo(position: Float) {
        val duration = levelPlayer.playback.value.durationMs
        levelPlayer.seekTo((duration * position.coerceIn(0f, 100f) / 100f).toLong())
    }

    fun selectedIndexChanged(index: Int) = levelPlayer.playIndex(index)

    fun updateProgress(newProgress: Float) {
        _observableAudioState.update { it.copy(progress = newProgress.coerceIn(0f, 100f)) }
    }

    fun changePlaybackState(speed: Float) {
        currentPlaybackSpeed = speed
        levelPlayer.setSpeed(speed)
    }

    fun seekForward() = levelPlayer.seekBy(SEEK_MS)

    fun seekBackward() = levelPlayer.seekBy(-SEEK_MS)

    fun changeRepeatMode(repeatMode: Int) {
        currentRepeatMode = repeatMode
    }

    fun isPlaying(): Boolean = levelPlayer.playback.value.isPlaying

    fun setIsCompletedToFalse() {
        levelPlayer.clearCompleted()
        _observableAudioState.update { it.copy(isCompleted = false) }
    }

    /** Forgets what the screen showed of the previous item (the player keeps playing until the next load). */
    fun resetStates() {
        _observableAudioState.value = AudioPlayerStates(
            playbackSpeed = currentPlaybackSpeed,
            repeatMode = currentRepeatMode,
        )
        _downloadProgress.value = DownloadProgress()
    }

    /**
     * Plays [activityResponse]. With [isFirstTime] false the item already playing is left as it is.
     * When it belongs to a series, the series becomes the queue (only its free items for a user
     * who is not premium).
     */
    fun loadActivityData(
        activityResponse: ActivityResponse,
        context: Context,
        isFromNotification: Boolean,
        imFrom: String,
        subSection: String,
        seriesId: String,
        isFirstTime: Boolean,
        isPremium: Boolean,
        currentNoOfFreeTracks: Int,
    ) {
        val current = levelPlayer.playback.value.activity
        if (!isFirstTime && current != null && current.id == activityResponse.id) return
        levelPlayer.play(activityResponse)
        refreshDownload(activityResponse)
        val series = seriesId.takeIf { it.isNotBlank() && it != "null" } ?: activityResponse.seriesId?.toString()
        val allowsPaid = isPremium || levelContext.isCurrentUserPremium.value
        viewModelScope.launch {
            val jwt = jwtBuilder.createJwt()
            activityResponse.id?.let { activityRepo.markPlayed(jwt, it.toString()) }
            if (series != null) {
                val result = activityRepo.getSeries(jwt, series)
                val items = result.data
                if (result.status == Status.SUCCESS && items != null) {
                    levelPlayer.setQueue(
                        if (allowsPaid) items else items.filter { it.isPaid != 1 || it.id == activityResponse.id }
                    )
                }
            }
        }
    }

    /** Reads whether [activity] is downloaded. */
    fun refreshDownload(activity: ActivityResponse) {
        val file = LevelPlayer.downloadFile(appContext, activity.id)
        _downloadProgress.value =
            if (file.isFile && file.length() > 0) DownloadProgress(percent = 100, isDownloaded = true) else DownloadProgress()
    }

    /** Saves [activity]'s audio for offline playing; [downloadProgress] follows it. */
    fun download(activity: ActivityResponse) {
        val url = activity.activityUrl
        if (url.isNullOrBlank() || _downloadProgress.value.isDownloading) return
        val target = LevelPlayer.downloadFile(appContext, activity.id)
        _downloadProgress.value = DownloadProgress(isDownloading = true)
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) { runCatching { fetch(url, target) } }
            _downloadProgress.value = result.fold(
                onSuccess = { DownloadProgress(percent = 100, isDownloaded = true) },
                onFailure = { DownloadProgress(error = it.message ?: "Download failed") },
            )
        }
    }

    fun deleteDownload(activity: ActivityResponse) {
        LevelPlayer.downloadFile(appContext, activity.id).delete()
        _downloadProgress.value = DownloadProgress()
    }

    private fun fetch(url: String, target: File) {
        target.parentFile?.mkdirs()
        val part = File(target.path + ".part")
        httpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
            val body = response.body ?: throw IOException("Empty answer")
            val total = body.contentLength()
            body.byteStream().use { input ->
                part.outputStream().use { output ->
                    val buffer = ByteArray(8192)
                    var done = 0L
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        output.write(buffer, 0, read)
                        done += read
                        if (total > 0) {
                            _downloadProgress.value = DownloadProgress(percent = (done * 100 / total).toInt(), isDownloading = true)
                        }
                    }
                }
            }
        }
        if (!part.renameTo(target)) throw IOException("Cannot save the download")
    }

    private fun AudioPlayerStates.from(playback: LevelPlayer.Playback) = copy(
        isPlaying = playback.isPlaying,
        isLoading = playback.activity != null && playback.isPlaying && !playback.isPrepared,
        positionMs = playback.positionMs,
        durationMs = playback.durationMs,
        progress = if (playback.durationMs > 0) playback.positionMs * 100f / playback.durationMs else 0f,
        playbackSpeed = playback.speed,
        repeatMode = playback.repeatMode,
        isCompleted = playback.isCompleted,
        currentIndex = playback.index,
        error = playback.error,
    )

    private companion object {
        const val SEEK_MS = 10_000L
        const val FORWARD_MS = 30_000L
    }
}
