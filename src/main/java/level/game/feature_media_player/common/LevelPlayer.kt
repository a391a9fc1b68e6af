/*
 * Wraps a single MediaPlayer behind a Playback StateFlow. load releases any old player, builds a
 * new one for the chosen queue index, prepares it asynchronously, and starts it in onPrepared if
 * playing is still wanted. Every state change goes through update, which also rebuilds
 * currentPlayingMusic and, once per loaded item, posts the played report. While playing, a 500 ms
 * ticker started by start feeds in positions; pause, completion, failure and release cancel it.
 * Commands can arrive before preparation, so seeks wait in pendingSeekMs and the speed is applied
 * on start.
 */
package level.game.feature_media_player.common

import android.content.Context
import android.media.MediaPlayer
import android.media.PlaybackParams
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
import kotlinx.coroutines.flow.getAndUpdate
import kotlinx.coroutines.flow.updateAndGet
import kotlinx.coroutines.launch
import level.game.CurrentPlayingMusic
import level.game.level_core.constants.OtherConstants
import level.game.level_core.data.JwtBuilder
import level.game.level_core.data.PostActivityData
import level.game.level_core.domain.ActivityRepo
import level.game.level_core.domain.ActivityResponse
import level.game.utils.startService

/**
 * The app's one audio player over android.media.MediaPlayer: a queue of activities, a downloaded
 * copy played instead of the URL. Main thread only. Each item played past ACTIVITY_COMPLETION_PERCENT
 * is reported once to the backend, whose answer [postActivity] holds.
 */
@Singleton
class LevelPlayer @Inject constructor(
    @ApplicationContext private val context: Context,
    private val activityRepo: ActivityRepo,
    private val jwtBuilder: JwtBuilder,
) {

    /** Times in milliseconds; isPlaying holds from play() until paused, also while preparing. */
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
    )

    /**
     * Written only through update, so the report check and currentPlayingMusic see every change.
     */
    private val _playback = MutableStateFlow(Playback())
    val playback: StateFlow<Playback> = _playback.asStateFlow()

    private val _currentPlayingMusic = MutableStateFlow(CurrentPlayingMusic())
    val currentPlayingMusic: StateFlow<CurrentPlayingMusic> = _currentPlayingMusic.asStateFlow()

    private val _postActivity = MutableStateFlow<PostActivityData?>(null)
    val postActivity: StateFlow<PostActivityData?> = _postActivity.asStateFlow()

    /**
     * On the main thread, matching MediaPlayer's callbacks. The SupervisorJob keeps one failing
     * report from cancelling the ticker or other reports.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Reset by each load, so each loaded item is reported at most once.
     */
    private var reported = false
    /**
     * A seek made before preparation; onPrepared applies it, and release drops it.
     */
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

    /**
     * Plays one activity as a queue of its own; setQueue can widen it later.
     */
    fun play(activity: ActivityResponse) = load(listOf(activity), 0)

    /** Makes [queue] the queue around the current item, when it holds it. */
    fun setQueue(queue: List<ActivityResponse>) {
        // The current item's position in the new list. A list without it gives -1 and is ignored,
        // and a list that has it only changes queue and index, with no reload.
        val index = queue.indexOfFirst { it.id == _playback.value.activity?.id }
        if (index >= 0) update { it.copy(queue = queue, index = index) }
    }

    fun playIndex(index: Int) {
        if (index in _playback.value.queue.indices) load(_playback.value.queue, index)
    }

    /**
     * isPlaying is also true while preparing, so a tap then pauses, and onPrepared will not start
     * playback.
     */
    fun playOrPause() = if (_playback.value.isPlaying) pause() else resume()

    fun pause() {
        // The MediaPlayer is touched only once prepared, and runCatching covers wrong-state
        // exceptions. The position is saved before the ticker stops.
        if (_playback.value.isPrepared) mediaPlayer?.let { runCatching { if (it.isPlaying) it.pause() } }
        publishPosition()
        ticker?.cancel()
        update { it.copy(isPlaying = false) }
    }

    fun resume() {
        val state = _playback.value
        val player = mediaPlayer
        if (state.activity == null) return
        startService(context)
        // After fail or resetPlayer there is no player, so the same queue item is loaded again
        // from the start.
        if (player == null) return load(state.queue, state.index)
        update { it.copy(isPlaying = true, isCompleted = false) }
        // Before preparation only the flag is set, and onPrepared starts playback when it arrives.
        if (state.isPrepared) start(player)
    }

    fun seekTo(positionMs: Long) {
        val state = _playback.value
        if (state.activity == null) return
        // For example, with a 60_000 ms duration, 75_000 becomes 60_000 and -5_000 becomes 0. An
        // unknown duration (0) sets no upper bound.
        val target = positionMs.coerceIn(0, state.durationMs.takeIf { it > 0 } ?: Long.MAX_VALUE)
        if (state.isPrepared) mediaPlayer?.let { runCatching { it.seekTo(target.toInt()) } } else pendingSeekMs = target
        update { it.copy(positionMs = target, isCompleted = false) }
    }

    fun seekBy(deltaMs: Long) {
        // Updates the position first so the delta applies to where playback really is, not a value
        // up to 500 ms old.
        publishPosition()
        seekTo(_playback.value.positionMs + deltaMs)
    }

    fun next() {
        val state = _playback.value
        // On the last item it wraps to index 0 only with REPEAT_MODE_ALL; otherwise it does
        // nothing.
        if (state.index < state.queue.lastIndex) load(state.queue, state.index + 1)
        else if (state.repeatMode == REPEAT_MODE_ALL && state.queue.isNotEmpty()) load(state.queue, 0)
    }

    fun previous() {
        val state = _playback.value
        // On the first item it restarts the item instead of going anywhere.
        if (state.index > 0) load(state.queue, state.index - 1) else seekTo(0)
    }

    fun setSpeed(speed: Float) {
        update { it.copy(speed = speed) }
        // When paused or preparing only the stored value changes, and start applies it once
        // playback begins.
        if (_playback.value.isPrepared && _playback.value.isPlaying) mediaPlayer?.let(::applySpeed)
    }

    fun setRepeatMode(repeatMode: Int) {
        update { it.copy(repeatMode = repeatMode) }
        // Only REPEAT_MODE_ONE loops the MediaPlayer itself; REPEAT_MODE_ALL is handled by
        // onCompletion and next.
        mediaPlayer?.let { runCatching { it.isLooping = repeatMode == REPEAT_MODE_ONE } }
    }

    fun clearCompleted() = update { it.copy(isCompleted = false) }

    /** The backend's answer to the last report, once: later calls give null until the next report. */
    fun takePostActivity() = _postActivity.getAndUpdate { null }

    /** Stops and forgets the item and the queue. */
    fun resetPlayer() {
        release()
        // Speed and repeat mode outlive the reset; activity, queue and times go back to their
        // defaults.
        update { Playback(speed = it.speed, repeatMode = it.repeatMode) }
    }

    private fun load(queue: List<ActivityResponse>, index: Int) {
        release()
        reported = false
        // Clears the previous item's answer so it is not shown for the new one.
        _postActivity.value = null
        val activity = queue[index]
        val file = downloadFile(context, activity.id)
        // A non-empty downloaded copy is preferred over the URL.
        val source = if (file.length() > 0) file.path else activity.activityUrl
        update {
            // The duration first comes from timeInSeconds, so 300 s gives 300_000 ms, until
            // onPrepared supplies the real one. With no source, isPlaying is false.
            Playback(activity, queue, index, isPlaying = !source.isNullOrBlank(), durationMs = (activity.timeInSeconds ?: 0) * 1000L,
                speed = it.speed, repeatMode = it.repeatMode)
        }
        // With no source the activity stays in state with no player, and resume will call load
        // again.
        if (source.isNullOrBlank()) return
        val player = MediaPlayer()
        mediaPlayer = player
        // These identity checks ignore callbacks from a player that a later load has already
        // replaced.
        player.setOnPreparedListener { if (it === mediaPlayer) onPrepared(it) }
        player.setOnCompletionListener { if (it === mediaPlayer) onCompletion() }
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        player.setOnErrorListener { mp, _, _ -> if (mp === mediaPlayer) fail(); true }
        try {
            player.setDataSource(source)
            player.isLooping = _playback.value.repeatMode == REPEAT_MODE_ONE
            player.prepareAsync()
        } catch (e: Exception) {
            // setDataSource or prepareAsync throwing leaves the item loaded but stopped, with no
            // player.
            fail()
        }
    }

    private fun onPrepared(player: MediaPlayer) {
        val duration = player.duration.toLong()
        // A duration that is not positive keeps the estimate from timeInSeconds.
        update { it.copy(isPrepared = true, durationMs = if (duration > 0) duration else it.durationMs) }
        pendingSeekMs?.let { player.seekTo(it.toInt()) }
        pendingSeekMs = null
        // Playback starts only if it is still wanted, since a pause during preparation cleared
        // isPlaying.
        if (_playback.value.isPlaying) start(player)
    }

    private fun onCompletion() {
        val state = _playback.value
        // Advances while items remain, or wraps with REPEAT_MODE_ALL and more than one item. With
        // ALL and a single item it ends as completed.
        if (state.index < state.queue.lastIndex || state.repeatMode == REPEAT_MODE_ALL && state.queue.size > 1) return next()
        ticker?.cancel()
        // Setting the position to the duration also meets the report threshold in update if the
        // ticker had not yet.
        update { it.copy(isPlaying = false, isCompleted = true, positionMs = it.durationMs) }
    }

    private fun fail() {
        // Keeps activity and queue, so resume can reload the item.
        release()
        update { it.copy(isPlaying = false, isPrepared = false) }
    }

    private fun start(player: MediaPlayer) {
        try {
            player.start()
        } catch (e: IllegalStateException) {
            return fail()
        }
        applySpeed(player)
        ticker?.cancel()
        // Each tick goes through update, which is also where the played threshold is checked while
        // playing.
        ticker = scope.launch {
            while (true) {
                publishPosition()
                delay(500)
            }
        }
    }

    private fun applySpeed(player: MediaPlayer) {
        runCatching { player.playbackParams = PlaybackParams().setSpeed(_playback.value.speed) }
    }

    private fun publishPosition() {
        val player = mediaPlayer ?: return
        if (_playback.value.isPrepared) runCatching { player.currentPosition.toLong() }.onSuccess { p -> update { it.copy(positionMs = p) } }
    }

    /**
     * Changes no Playback fields; each caller updates the state itself.
     */
    private fun release() {
        ticker?.cancel()
        pendingSeekMs = null
        mediaPlayer?.let { runCatching { it.release() } }
        mediaPlayer = null
    }

    private fun update(transform: (Playback) -> Playback) {
        val s = _playback.updateAndGet(transform)
        val a = s.activity
        // Reports once the position reaches durationMs times ACTIVITY_COMPLETION_PERCENT. A zero
        // duration never reports.
        if (!reported && a != null && s.durationMs > 0 && s.positionMs >= s.durationMs * OtherConstants.ACTIVITY_COMPLETION_PERCENT) {
            reported = true
            scope.launch {
                val answer = activityRepo.markPlayed(jwtBuilder.createJwt(), a.id.toString()).data
                // The answer is dropped if another activity was loaded while the request ran.
                if (_playback.value.activity?.id == a.id) _postActivity.value = answer
            }
        }
        // No activity gives an empty CurrentPlayingMusic; otherwise position and duration are
        // copied as floats in milliseconds.
        _currentPlayingMusic.value = if (a == null) CurrentPlayingMusic() else CurrentPlayingMusic(
            a.name.orEmpty(), a.imageUrl.orEmpty(), s.positionMs.toFloat(), s.durationMs.toFloat(), s.isPlaying, a.id?.toString().orEmpty()
        )
    }

    companion object {
        /**
         * The values stored in Playback.repeatMode: 0 off, 1 loop the item, 2 loop the queue.
         */
        const val REPEAT_MODE_OFF = 0
        const val REPEAT_MODE_ONE = 1
        const val REPEAT_MODE_ALL = 2

        /** Where the downloaded copy of an activity is kept. */
        fun downloadFile(context: Context, activityId: Int?) = File(context.filesDir, "downloads/activity_$activityId")
    }
}
