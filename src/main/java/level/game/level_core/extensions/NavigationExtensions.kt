package level.game.level_core.extensions

import android.net.Uri
import android.util.Log
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.NavOptionsBuilder

/** Navigates to a route or deep-link [Uri]; one the graph lacks is logged instead of crashing. */
fun NavHostController.safeNavigate(route: Any, builder: NavOptionsBuilder.() -> Unit = {}) {
    try {
        if (route is Uri) navigate(route) else navigate(route, builder)
    } catch (e: Exception) {
        Log.e("SafeNavigate", "cannot navigate to $route", e)
    }
}

/** The back stack entry of [route], or null when it is not on the back stack. */
fun NavHostController.getSafeBackStackEntry(route: String): NavBackStackEntry? =
    runCatching { getBackStackEntry(route) }.getOrNull()
