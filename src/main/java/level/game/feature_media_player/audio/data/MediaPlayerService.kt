package level.game.feature_media_player.audio.data

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import level.game.feature_media_player.common.LevelPlayer
import level.game.level_core.domain.AudioStoppageTime

/**
 * Runs while a track is played from a player screen (started by startService, stopped by
 * stopMeditationService) and holds the sleep timer: [scheduleMediaStoppage].
 */
@AndroidEntryPoint(Service::class)
class MediaPlayerService : Hilt_MediaPlayerService() {

    @Inject
    lateinit var levelPlayer: LevelPlayer

    private val handler = Handler(Looper.getMainLooper())
    private var stoppage: Runnable? = null

    override fun onCreate() {
        super.onCreate()
        current.value = this
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = Service.START_NOT_STICKY

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        cancelMediaStoppage()
        if (current.value === this) current.value = null
        super.onDestroy()
    }

    /**
     * Pauses playback [time] from now and then calls [onStopped]; with [stopServiceAfter] the
     * service stops itself too. A new call replaces the one pending.
     */
    fun scheduleMediaStoppage(time: AudioStoppageTime, onStopped: () -> Unit, stopServiceAfter: Boolean) {
        cancelMediaStoppage()
        val runnable = Runnable {
            stoppage = null
            levelPlayer.pause()
            onStopped()
            if (stopServiceAfter) stopSelf()
        }
        stoppage = runnable
        handler.postDelayed(runnable, time.minutes * 60_000L)
    }

    /** Drops the pending stoppage, if any. */
    fun cancelMediaStoppage() {
        stoppage?.let { handler.removeCallbacks(it) }
        stoppage = null
    }

    fun hasStoppageScheduled(): Boolean = stoppage != null

    companion object {
        private val current = MutableStateFlow<MediaPlayerService?>(null)

        /** The service while it runs, else null. */
        val running: StateFlow<MediaPlayerService?> = current.asStateFlow()
    }
}
