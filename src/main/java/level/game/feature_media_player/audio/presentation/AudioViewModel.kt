/*
 * Keeps a player screen's state in step with the shared LevelPlayer. A collector started in init
 * turns each playback snapshot into AudioPlayerStates, with progress as a percent, and the command
 * methods forward to the player. loadActivityData starts an activity, then fetches its series in
 * the background and gives the player a filtered list as the queue. Downloads have a separate
 * DownloadProgress flow: the file is written to a .part sibling and then renamed, and
 * refreshDownload looks only at the final file.
 */
package level.game.feature_media_player.audio.presentation

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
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
import okhttp3.OkHttpClient
import okhttp3.Request

/** A player screen's state and commands over the app's one [LevelPlayer], and offline downloads. */
@HiltViewModel
class AudioViewModel @Inject constructor(
    val levelPlayer: LevelPlayer,
    private val activityRepo: ActivityRepo,
    private val jwtBuilder: JwtBuilder,
    private val levelContext: LevelContext,
    @ApplicationContext private val appContext: Context,
) : ViewModel() {

    /**
     * The speeds offered to the screen, from half speed up to double.
     */
    val playbackSpeeds = listOf(0.5f, 0.75f, 1f, 1.25f, 1.5f, 2f)
    /**
     * Starts from the player's speed when the view model is built, and changePlaybackState keeps
     * it current. resetStates carries it into the fresh state.
     */
    var currentPlaybackSpeed = levelPlayer.playback.value.speed

    /**
     * Mutable and internal, so code elsewhere in the module, such as handleAudioUiEvents, can
     * change the screen state directly.
     */
    internal val _observableAudioState = MutableStateFlow(AudioPlayerStates())
    val audioState: StateFlow<AudioPlayerStates> = _observableAudioState.asStateFlow()

    private val _downloadProgress = MutableStateFlow(DownloadProgress())
    val downloadProgress: StateFlow<DownloadProgress> = _downloadProgress.asStateFlow()

    init {
        viewModelScope.launch {
            // Runs until viewModelScope is cancelled. Each emission replaces all five fields, so
            // local edits such as updateProgress last only until the player's next snapshot.
            levelPlayer.playback.collect { p ->
                _observableAudioState.update {
                    it.copy(
                        isPlaying = p.isPlaying,
                        progress = if (p.durationMs > 0) p.positionMs * 100f / p.durationMs else 0f,
                        playbackSpeed = p.speed,
                        repeatMode = p.repeatMode,
                        isCompleted = p.isCompleted,
                    )
                }
            }
        }
    }

    fun onUiEvent(event: UIEvents) {
        // Each event runs in its own coroutine, so events sent quickly one after another are not
        // waited on in turn.
        viewModelScope.launch { handleAudioUiEvents(event) }
    }

    fun goBackward() = levelPlayer.previous()
    /**
     * Jumps 30 s ahead, while seekForward and seekBackward move 10 s. seekBy reads the live
     * position first.
     */
    fun forward() = levelPlayer.seekBy(30_000)
    fun seekToNext() = levelPlayer.next()
    fun playOrPause() = levelPlayer.playOrPause()
    fun seekForward() = levelPlayer.seekBy(10_000)
    fun seekBackward() = levelPlayer.seekBy(-10_000)
    fun selectedIndexChanged(index: Int) = levelPlayer.playIndex(index)
    fun changeRepeatMode(repeatMode: Int) = levelPlayer.setRepeatMode(repeatMode)
    fun isPlaying() = levelPlayer.playback.value.isPlaying

    /** [position] is a percent of the item's length. */
    fun seekTo(position: Float) =
        levelPlayer.seekTo((levelPlayer.playback.value.durationMs * position.coerceIn(0f, 100f) / 100).toLong())

    /**
     * Changes only the shown progress, not the player; the collector in init overwrites it on the
     * next playback emission.
     */
    fun updateProgress(newProgress: Float) = _observableAudioState.update { it.copy(progress = newProgress) }

    fun changePlaybackState(speed: Float) {
        // Stored before it reaches the player so a later resetStates keeps this speed.
        currentPlaybackSpeed = speed
        levelPlayer.setSpeed(speed)
    }

    fun setIsCompletedToFalse() {
        // The player is cleared first. Otherwise its next emission would copy isCompleted = true
        // back into the screen state.
        levelPlayer.clearCompleted()
        _observableAudioState.update { it.copy(isCompleted = false) }
    }

    fun resetStates() {
        // Clears everything except speed and repeat mode, which the player keeps across items. The
        // collector refills the rest on its next emission.
        _observableAudioState.value = AudioPlayerStates(playbackSpeed = currentPlaybackSpeed, repeatMode = levelPlayer.playback.value.repeatMode)
        _downloadProgress.value = DownloadProgress()
    }

    /**
     * Plays [activityResponse] (with [isFirstTime] false, unless it already plays). LevelPlayer reports it once
     * played past ACTIVITY_COMPLETION_PERCENT. Its series becomes
     * the queue: only the free items and this one for a user who isn't premium.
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
        // Skips reloading when this activity is already loaded and not finished, so reopening its
        // screen keeps the current position. isFirstTime true always reloads.
        if (!isFirstTime && levelPlayer.playback.value.let { it.activity?.id == activityResponse.id && !it.isCompleted }) return
        // play replaces the queue with this one item; the series queue is only set once the fetch
        // below returns.
        levelPlayer.play(activityResponse)
        refreshDownload(activityResponse)
        // The seriesId argument wins unless it is blank or the literal text null; then the
        // activity's own seriesId is used. With neither, no queue is fetched.
        val series = seriesId.takeIf { it.isNotBlank() && it != "null" } ?: activityResponse.seriesId?.toString()
        val allowsPaid = isPremium || levelContext.isCurrentUserPremium.value
        viewModelScope.launch {
            val jwt = jwtBuilder.createJwt()
            // A missing series or null data ends the coroutine and leaves the single-item queue in
            // place.
            val items = series?.let { activityRepo.getSeries(jwt, it).data } ?: return@launch
            // Keeps every item for premium users. Otherwise it keeps items whose isPaid is not 1,
            // plus the current activity even if it is paid. setQueue ignores the list if the
            // player has since moved to an activity that is not in it.
            levelPlayer.setQueue(items.filter { allowsPaid || it.isPaid != 1 || it.id == activityResponse.id })
        }
    }

    fun refreshDownload(activity: ActivityResponse) {
        // A missing file has length 0, so it counts the same as an empty one: 0 percent.
        _downloadProgress.value = DownloadProgress(if (LevelPlayer.downloadFile(appContext, activity.id).length() > 0) 100 else 0)
    }

    /** Saves [activity]'s audio for offline playing. */
    fun download(activity: ActivityResponse) {
        val url = activity.activityUrl
        // A blank URL, or a download already running, leaves the state unchanged.
        if (url.isNullOrBlank() || _downloadProgress.value.isDownloading) return
        _downloadProgress.value = DownloadProgress(isDownloading = true)
        viewModelScope.launch {
            val target = LevelPlayer.downloadFile(appContext, activity.id)
            // Writing to a .part file keeps the target at length 0 until it is complete, so load
            // and refreshDownload never mistake a partial file for a download.
            val part = File(target.path + ".part")
            val saved = withContext(Dispatchers.IO) {
                // Any exception, a non-success status through check, or a missing body becomes
                // false through getOrDefault. A successful copy returns renameTo's own result.
                runCatching {
                    target.parentFile?.mkdirs()
                    OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { response ->
                        check(response.isSuccessful)
                        part.outputStream().use { response.body!!.byteStream().copyTo(it) }
                    }
                    part.renameTo(target)
                }.getOrDefault(false)
            }
            // Progress jumps from downloading straight to 100 or 0; no byte counts are reported in
            // between.
            _downloadProgress.value = DownloadProgress(if (saved) 100 else 0)
        }
    }

    fun deleteDownload(activity: ActivityResponse) {
        // File.delete's result is ignored, so deleting a file that is not there still resets the
        // progress.
        LevelPlayer.downloadFile(appContext, activity.id).delete()
        _downloadProgress.value = DownloadProgress()
    }
}
