/*
 * Wraps Play's flexible update flow in Compose state that a screen can read. checkForUpdate must
 * succeed first, because startUpdate needs the AppUpdateInfo it stores. startUpdate then feeds
 * download progress into updateProgress, and completeUpdate installs the downloaded update. Every
 * store call is wrapped in runCatching, and the manager itself is null when it cannot be created.
 */
package level.game.utils

import androidx.activity.ComponentActivity
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability

/** Flexible in-app updates through the Play store; where the store isn't there, no update is offered. */
class InAppUpdateHelper(private val activity: ComponentActivity) {
    val updateAvailable = mutableStateOf(false)
    val updateProgress = mutableIntStateOf(0)
    /**
     * Written only by checkForUpdate's success listener. Until then startUpdate does nothing.
     */
    private var updateInfo: AppUpdateInfo? = null
    private val manager = runCatching { AppUpdateManagerFactory.create(activity) }.getOrNull()

    fun checkForUpdate() {
        runCatching {
            manager?.appUpdateInfo?.addOnSuccessListener { info ->
                updateInfo = info
                // An update is offered only when one is available and the flexible type is allowed
                // for it.
                updateAvailable.value = info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                    info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)
            }
        }
    }

    fun startUpdate() {
        val info = updateInfo ?: return
        runCatching {
            manager?.registerListener(InstallStateUpdatedListener { state ->
                val total = state.totalBytesToDownload()
                // The math stays in Long until toInt. For example, 5,000,000 of 20,000,000 bytes
                // gives 25. The total > 0 check avoids dividing by zero before the size is known.
                if (total > 0) updateProgress.intValue = (state.bytesDownloaded() * 100 / total).toInt()
                // A finished download always reads 100, which switches the Today screen to its
                // install button.
                if (state.installStatus() == InstallStatus.DOWNLOADED) updateProgress.intValue = 100
            })
            // The listener is registered before the flow starts, so no early progress update is
            // missed.
            manager?.startUpdateFlow(info, activity, AppUpdateOptions.defaultOptions(AppUpdateType.FLEXIBLE))
        }
    }

    fun completeUpdate() {
        runCatching { manager?.completeUpdate() }
    }
}
