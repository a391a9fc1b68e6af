package level.game.level_core.data

import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat

/** Checks and requests a set of runtime permissions; see [rememberPermissionHelper]. */
class PermissionHelper(
    private val permissionList: List<String>,
    private val context: Context,
    private val launcher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    private val onAlreadyGranted: () -> Unit,
) {
    /** True when every permission of the list is granted (an empty list counts as granted). */
    fun arePermissionsGranted(context: Context): Boolean = permissionList.all {
        ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
    }

    /** Asks for the permissions; the answer comes to onGranted (all granted) or onDenied. */
    fun requestPermissions() {
        if (arePermissionsGranted(context)) onAlreadyGranted() else launcher.launch(permissionList.toTypedArray())
    }
}

/**
 * Permission requests from composable content: [onGranted] when the user grants every permission asked for,
 * [onDenied] otherwise, [onAlreadyGranted] when a request finds them all granted already.
 */
@Composable
fun rememberPermissionHelper(
    permissionList: List<String>,
    onGranted: () -> Unit,
    onDenied: () -> Unit,
    onAlreadyGranted: () -> Unit,
): PermissionHelper {
    val context = LocalContext.current
    val currentOnAlreadyGranted by rememberUpdatedState(onAlreadyGranted)
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
        if (result.isNotEmpty() && result.values.all { it }) onGranted() else onDenied()
    }
    return remember(permissionList, context, launcher) {
        PermissionHelper(permissionList, context, launcher) { currentOnAlreadyGranted() }
    }
}
