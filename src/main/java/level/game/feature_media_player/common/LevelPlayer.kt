package level.game.feature_media_player.common

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.PlaybackParams
import android.util.Log
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import level.game.CurrentPlayingMusic
import level.game.level_core.domain.ActivityResponse

/**
 * The app's one audio player, over one android.media.MediaPlayer at a time. It plays a queue of
 * activities (a single one, or the items of a series); a downloaded copy of an item is played
 * instead of its URL. Call it on the main thread.
 */
@Singleton
class LevelPlayer @Inject constructor(@ApplicationContext private val context: Context) {

    /**
     * The player's state; positions in milliseconds. isPlaying is true from play() until paused,
     * also while the item is still being prepared.
     */
    data class Playback(
        val activity: ActivityResponse? = null,
        val queue: List<ActivityResponse> = emptyList(),
        val index: Int = 0,
        val isPlaying: Boolean = false,
        val isPrepared: Boolean = false,
        val isCompleted: Boolean = false,
        val positionMs: Long = 0,
        val durationMs: Long = 0,
        val speed: Float = 1f,
        val repeatMode: Int = REPEAT_MODE_OFF,
        val error: String? = null,
    )

    private val _playback = MutableStateFlow(Playback())
    val playback: StateFlow<Playback> = _playback.asStateFlow()

    private val _currentPlayingMusic = MutableStateFlow(CurrentPlayingMusic())
    val currentPlayingMusic: StateFlow<CurrentPlayingMusic> = _currentPlayingMusic.asStateFlow()

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private var mediaPlayer: MediaPlayer? = null
    private var pendingSeekMs: Long? = null
    private var ticker: Job? = null

    fun onPlayerEvents(event: PlayerEvents) {
        when (event) {
            PlayerEvents.SeekToNext -> next()
            PlayerEvents.PlayPause -> playOrPause()
            PlayerEvents.Backward -> previous()
            is PlayerEvents.ChangeRepeatMode -> setRepeatMode(event.repeatMode)
        }
    }

    /** Plays [activity] from its start; [queue] is what next and previous move through. */
    fun play(activity: ActivityResponse, queue: List<ActivityResponse> = listOf(activity)) {
        val index = queue.indexOfFirst { it.id == activity.id }
        if (index >= 0) load(queue, index) else load(listOf(activity), 0)
    }

    /** Replaces the queue around the current item, which keeps playing; ignored when it is not in [queue]. */
    fun setQueue(queue: List<ActivityResponse>) {
        val current = _playback.value.activity ?: return
        val index = queue.indexOfFirst { it.id == current.id }
        if (index >= 0) updatePlayback { it.copy(queue = queue, index = index) }
    }

    /** Plays the item at [index] of the queue. */
    fun playIndex(index: Int) {
        val queue = _playback.value.queue
        if (index in queue.indices) load(queue, index)
    }

    fun playOrPause() {
        if (_playback.value.isPlaying) pause() else resume()
    }

    fun pause() {
        val player = mediaPlayer
        if (player != null && _playback.value.isPrepared) {
            runCatching { if (player.isPlaying) player.pause() }
        }
        stopTicker()
        publishPosition()
        updatePlayback { it.copy(isPlaying = false) }
    }

    fun resume() {
        val state = _playback.value
        if (state.activity == null) return
        val player = mediaPlayer
        if (player == null) {
            load(state.queue.ifEmpty { listOf(state.activity) }, state.index)
            return
        }
        updatePlayback { it.copy(isPlaying = true, isCompleted = false) }
        if (state.isPrepared) startPlayer(player)
    }

    /** Moves to [positionMs] of the current item (kept for when it is prepared). */
    fun seekTo(positionMs: Long) {
        val state = _playback.value
        if (state.activity == null) return
        val target = if (state.durationMs > 0) positionMs.coerceIn(0, state.durationMs) else positionMs.coerceAtLeast(0)
        val player = mediaPlayer
        if (player != null && state.isPrepared) {
            runCatching { player.seekTo(target.toInt()) }
        } else {
            pendingSeekMs = target
        }
        updatePlayback { it.copy(positionMs = target, isCompleted = false) }
    }

    fun seekBy(deltaMs: Long) {
        publishPosition()
        seekTo(_playback.value.positionMs + deltaMs)
    }

    fun next() {
        val state = _playback.value
        when {
            state.index < state.queue.lastIndex -> load(state.queue, state.index + 1)
            state.repeatMode == REPEAT_MODE_ALL && state.queue.isNotEmpty() -> load(state.queue, 0)
        }
    }

    fun previous() {
        val state = _playback.value
        if (state.activity == null) return
        publishPosition()
        if (state.index == 0 || _playback.value.positionMs > RESTART_THRESHOLD_MS) {
            seekTo(0)
        } else {
            load(state.queue, state.index - 1)
        }
    }

    fun setSpeed(speed: Float) {
        updatePlayback { it.copy(speed = speed) }
        val player = mediaPlayer ?: return
        if (_playback.value.isPrepared && _playback.value.isPlaying) applySpeed(player)
    }

    fun setRepeatMode(repeatMode: Int) {
        updatePlayback { it.copy(repeatMode = repeatMode) }
        mediaPlayer?.let { player -> runCatching { player.isLooping = repeatMode == REPEAT_MODE_ONE } }
    }

    /** Clears the completed flag, e.g. when a finished item is shown again. */
    fun clearCompleted() {
        updatePlayback { it.copy(isCompleted = false) }
    }

    /** Stops and forgets everything: no item, no queue. */
    fun resetPlayer() {
        releasePlayer()
        updatePlayback { Playback(speed = it.speed, repeatMode = it.repeatMode) }
    }

    private fun load(queue: List<ActivityResponse>, index: Int) {
        releasePlayer()
        val activity = queue[index]
        val source = sourceOf(activity)
        updatePlayback {
            Playback(
                activity = activity,
                queue = queue,
                index = index,
                isPlaying = source != null,
                durationMs = (activity.timeInSeconds ?: 0) * 1000L,
                speed = it.speed,
                repeatMode = it.repeatMode,
                error = if (source == null) "This activity has nothing to play" else null,
            )
        }
        if (source == null) return
        val player = MediaPlayer()
        mediaPlayer = player
        try {
            runCatching {
                player.setAudioAttributes(
                    AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build()
                )
            }
            player.setOnPreparedListener { onPrepared(it) }
            player.setOnCompletionListener { onCompletion(it) }
            player.setOnErrorListener { mp, what, extra ->
                onError(mp, "Playback error $what/$extra")
                true
            }
            player.setDataSource(source)
            player.isLooping = _playback.value.repeatMode == REPEAT_MODE_ONE
            player.prepareAsync()
        } catch (e: Exception) {
            onError(player, e.message ?: e.javaClass.simpleName)
        }
    }

    private fun onPrepared(player: MediaPlayer) {
        if (player !== mediaPlayer) return
        val duration = runCatching { player.duration.toLong() }.getOrDefault(0L)
        updatePlayback { it.copy(isPrepared = true, durationMs = if (duration > 0) duration else it.durationMs) }
        pendingSeekMs?.let { runCatching { player.seekTo(it.toInt()) } }
        pendingSeekMs = null
        if (_playback.value.isPlaying) startPlayer(player)
    }

    private fun onCompletion(player: MediaPlayer) {
        if (player !== mediaPlayer) return
        val state = _playback.value
        when {
            state.index < state.queue.lastIndex -> load(state.queue, state.index + 1)
            state.repeatMode == REPEAT_MODE_ALL && state.queue.size > 1 -> load(state.queue, 0)
            else -> {
                stopTicker()
                updatePlayback { it.copy(isPlaying = false, isCompleted = true, positionMs = it.durationMs) }
            }
        }
    }

    private fun onError(player: MediaPlayer, message: String) {
        if (player !== mediaPlayer) return
        Log.w(TAG, "Cannot play ${_playback.value.activity?.activityUrl}: $message")
        releasePlayer()
        updatePlayback { it.copy(isPlaying = false, isPrepared = false, error = message) }
    }

    private fun startPlayer(player: MediaPlayer) {
        try {
            player.start()
        } catch (e: IllegalStateException) {
            onError(player, e.message ?: "Cannot start")
            return
        }
        applySpeed(player)
        startTicker()
    }

    private fun applySpeed(player: MediaPlayer) {
        val speed = _playback.value.speed
        runCatching { player.playbackParams = PlaybackParams().setSpeed(speed) }
    }

    private fun startTicker() {
        ticker?.cancel()
        ticker = scope.launch {
            while (isActive) {
                publishPosition()
                delay(TICK_MS)
            }
        }
    }

    private fun stopTicker() {
        ticker?.cancel()
        ticker = null
    }

    private fun publishPosition() {
        val player = mediaPlayer ?: return
        if (!_playback.value.isPrepared) return
        val position = runCatching { player.currentPosition.toLong() }.getOrNull() ?: return
        updatePlayback { it.copy(positionMs = position) }
    }

    private fun releasePlayer() {
        stopTicker()
        pendingSeekMs = null
        val player = mediaPlayer ?: return
        mediaPlayer = null
        runCatching { player.release() }
    }

    private fun sourceOf(activity: ActivityResponse): String? {
        val file = downloadFile(context, activity.id)
        if (file.isFile && file.length() > 0) return file.absolutePath
        return activity.activityUrl?.takeIf { it.isNotBlank() }
    }

    private inline fun updatePlayback(transform: (Playback) -> Playback) {
        _playback.update(transform)
        val state = _playback.value
        val activity = state.activity
        _currentPlayingMusic.value = if (activity == null) {
            CurrentPlayingMusic()
        } else {
            CurrentPlayingMusic(
                musicName = activity.name.orEmpty(),
                musicImage = activity.imageUrl.orEmpty(),
                musicProgress = state.positionMs.toFloat(),
                musicDuration = state.durationMs.toFloat(),
                isPlaying = state.isPlaying,
                activityId = activity.id?.toString().orEmpty(),
            )
        }
    }

    companion object {
        const val REPEAT_MODE_OFF = 0
        const val REPEAT_MODE_ONE = 1
        const val REPEAT_MODE_ALL = 2
        private const val TAG = "LevelPlayer"
        private const val TICK_MS = 500L
        private const val RESTART_THRESHOLD_MS = 3_000L

        /** Where a downloaded copy of the activity [activityId] is kept. */
        fun downloadFile(context: Context, activityId: Int?): File =
            File(File(context.filesDir, "downloads"), "activity_$activityId")
    }
}
