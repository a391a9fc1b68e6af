package level.game.utils

import android.util.Log
import androidx.activity.ComponentActivity
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability

/**
 * Flexible in-app updates through the Play store. Where the store is not there (or answers with a
 * failure) no update is offered: [updateAvailable] stays false.
 */
class InAppUpdateHelper(private val activity: ComponentActivity) {
    val updateAvailable = mutableStateOf(false)

    /** Download progress of a started update, 0..100. */
    val updateProgress = mutableIntStateOf(0)

    private var updateInfo: AppUpdateInfo? = null

    private val appUpdateManager: AppUpdateManager? = try {
        AppUpdateManagerFactory.create(activity)
    } catch (e: Exception) {
        Log.w(TAG, "no app update manager", e)
        null
    }

    private val installListener = InstallStateUpdatedListener { state ->
        val total = state.totalBytesToDownload()
        if (total > 0) updateProgress.intValue = (state.bytesDownloaded() * 100 / total).toInt()
        if (state.installStatus() == InstallStatus.DOWNLOADED) updateProgress.intValue = 100
    }

    /** Asks the store whether a flexible update is available. */
    fun checkForUpdate() {
        try {
            appUpdateManager?.appUpdateInfo
                ?.addOnSuccessListener { info ->
                    updateInfo = info
                    updateAvailable.value =
                        info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                            info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)
                }
                ?.addOnFailureListener { e ->
                    Log.w(TAG, "update check failed", e)
                    updateAvailable.value = false
                }
        } catch (e: Exception) {
            Log.w(TAG, "update check failed", e)
            updateAvailable.value = false
        }
    }

    /** Starts the store's flexible update flow for the update found by [checkForUpdate]. */
    fun startUpdate() {
        val manager = appUpdateManager ?: return
        val info = updateInfo ?: return
        try {
            manager.registerListener(installListener)
            manager.startUpdateFlow(info, activity, AppUpdateOptions.defaultOptions(AppUpdateType.FLEXIBLE))
                .addOnFailureListener { e -> Log.w(TAG, "update flow failed", e) }
        } catch (e: Exception) {
            Log.w(TAG, "update flow failed", e)
        }
    }

    /** Installs a downloaded update (the app restarts). */
    fun completeUpdate() {
        try {
            appUpdateManager?.completeUpdate()
        } catch (e: Exception) {
            Log.w(TAG, "update completion failed", e)
        }
    }

    private companion object {
        const val TAG = "InAppUpdateHelper"
    }
}
