/*
 * Wraps a multiple-permission request. The composable builds a PermissionHelper around a launcher
 * it remembers. requestPermissions either calls onAlreadyGranted straight away or launches the
 * system prompt, whose result picks onGranted or onDenied.
 */
package level.game.level_core.data

import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat

/**
 * A new helper is built on every recomposition; only the launcher inside it is remembered.
 */
class PermissionHelper(
    private val permissionList: List<String>,
    private val context: Context,
    private val launcher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    private val onAlreadyGranted: () -> Unit,
) {
    /**
     * An empty list counts as all granted, because all on an empty list is true, so
     * requestPermissions then calls onAlreadyGranted.
     */
    fun arePermissionsGranted(context: Context) = permissionList.all {
        ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
    }

    fun requestPermissions() =
        if (arePermissionsGranted(context)) onAlreadyGranted() else launcher.launch(permissionList.toTypedArray())
}

/** Requests [permissionList]: [onGranted] when all are granted, else [onDenied]; [onAlreadyGranted] when none is needed. */
@Composable
fun rememberPermissionHelper(
    permissionList: List<String>,
    onGranted: () -> Unit,
    onDenied: () -> Unit,
    onAlreadyGranted: () -> Unit,
) = PermissionHelper(
    permissionList,
    LocalContext.current,
    rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        // An empty result map, as when the request is cancelled, goes to onDenied.
        if (it.isNotEmpty() && it.values.all { granted -> granted }) onGranted() else onDenied()
    },
    onAlreadyGranted,
)
