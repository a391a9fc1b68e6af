package level.game.level_core.extensions

import android.net.Uri
import android.util.Log
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.NavOptionsBuilder

private const val TAG = "SafeNavigate"

/**
 * Navigates to a type-safe route. A route the graph does not hold (or any other navigation
 * failure) is logged instead of crashing.
 */
fun NavHostController.safeNavigate(route: Any, builder: NavOptionsBuilder.() -> Unit = {}) {
    try {
        navigate(route, builder)
    } catch (e: Exception) {
        Log.e(TAG, "safeNavigate: cannot navigate to $route", e)
    }
}

fun safeNavigate(navController: NavHostController, route: Any) {
    navController.safeNavigate(route)
}

/** Navigates by deep-link URI; a URI no destination matches is logged. */
fun safeNavigate(navController: NavHostController, uri: Uri) {
    try {
        navController.navigate(uri)
    } catch (e: Exception) {
        Log.e(TAG, "safeNavigate: no destination for $uri", e)
    }
}

/** The back stack entry of [route], or null when it is not on the back stack. */
fun NavHostController.getSafeBackStackEntry(route: String): NavBackStackEntry? {
    return try {
        getBackStackEntry(route)
    } catch (e: Exception) {
        null
    }
}

@JvmName("getSafeBackStackEntryOf")
fun getSafeBackStackEntry(navController: NavHostController, route: String): NavBackStackEntry? =
    navController.getSafeBackStackEntry(route)
