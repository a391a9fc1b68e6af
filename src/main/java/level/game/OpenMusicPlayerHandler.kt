/*
 * Callback that opens the music player screen by deep-link URI through the activity's navigation
 * controller.
 */
package level.game

import android.net.Uri
import level.game.level_core.extensions.safeNavigate

class OpenMusicPlayerHandler(
    private val activity: MainActivity
) : () -> Unit {
    override fun invoke() {
        activity.navController.safeNavigate(
            Uri.parse("level://musicplayer")
        )
    }
}
