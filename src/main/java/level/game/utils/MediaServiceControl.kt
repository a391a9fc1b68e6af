package level.game.utils

import android.content.Context
import android.content.Intent
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent
import level.game.feature_media_player.audio.data.MediaPlayerService
import level.game.feature_media_player.common.LevelPlayer

@EntryPoint
@InstallIn(SingletonComponent::class)
interface LevelPlayerEntryPoint {
    fun levelPlayer(): LevelPlayer
}

fun startService(context: Context) {
    // Refused while the app is in the background; playback goes on without the service.
    runCatching { context.startService(Intent(context, MediaPlayerService::class.java)) }
}

/** Stops [MediaPlayerService] and pauses what it played. */
fun stopMeditationService(context: Context) {
    context.stopService(Intent(context, MediaPlayerService::class.java))
    EntryPointAccessors.fromApplication(context, LevelPlayerEntryPoint::class.java).levelPlayer().pause()
}
