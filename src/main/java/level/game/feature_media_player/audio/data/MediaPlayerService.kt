package level.game.feature_media_player.audio.data

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.Looper
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import level.game.feature_media_player.common.LevelPlayer
import level.game.level_core.domain.AudioStoppageTime

/** Runs while a player screen plays (startService / stopMeditationService) and holds the sleep timer. */
@AndroidEntryPoint(Service::class)
class MediaPlayerService : Hilt_MediaPlayerService() {

    @Inject
    lateinit var levelPlayer: LevelPlayer

    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate() {
        super.onCreate()
        current.value = this
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int) = START_NOT_STICKY

    override fun onBind(intent: Intent?) = null

    override fun onDestroy() {
        cancelMediaStoppage()
        if (current.value === this) current.value = null
        super.onDestroy()
    }

    /** Pauses playback [time] from now, then calls [onStopped] (and stops the service with [stopServiceAfter]); replaces a pending one. */
    fun scheduleMediaStoppage(time: AudioStoppageTime, onStopped: () -> Unit, stopServiceAfter: Boolean) {
        cancelMediaStoppage()
        handler.postDelayed({
            levelPlayer.pause()
            onStopped()
            if (stopServiceAfter) stopSelf()
        }, time.minutes * 60_000L)
    }

    fun cancelMediaStoppage() = handler.removeCallbacksAndMessages(null)

    companion object {
        private val current = MutableStateFlow<MediaPlayerService?>(null)

        /** The service while it runs. */
        val running: StateFlow<MediaPlayerService?> = current
    }
}
