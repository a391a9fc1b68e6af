package level.game.level_core.extensions

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.platform.LocalContext
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import level.game.level_core.domain.ActivityResponse

/** Holds the screen in [orientation] (an ActivityInfo.SCREEN_ORIENTATION_* value) while composed. */
@Composable
fun LockScreenOrientation(orientation: Int) {
    val context = LocalContext.current
    DisposableEffect(orientation) {
        val activity = context.findActivity() ?: return@DisposableEffect onDispose {}
        val originalOrientation = activity.requestedOrientation
        activity.requestedOrientation = orientation
        onDispose {
            activity.requestedOrientation = originalOrientation
        }
    }
}

/** The activity this context belongs to, unwrapping context wrappers; null when there is none. */
fun Context.findActivity(): Activity? {
    var context: Context? = this
    while (context is ContextWrapper) {
        if (context is Activity) return context
        context = context.baseContext
    }
    return null
}

/** Rewrites [date] from [fromPattern] to [toPattern] (both read as UTC); null if it does not parse. */
fun getDateAsYouWant(date: String?, fromPattern: String, toPattern: String): String? {
    if (date.isNullOrEmpty()) return null
    val utc = TimeZone.getTimeZone("UTC")
    return try {
        val parsed = SimpleDateFormat(fromPattern, Locale.US).apply { timeZone = utc }.parse(date)
            ?: return null
        SimpleDateFormat(toPattern, Locale.US).apply { timeZone = utc }.format(parsed)
    } catch (e: ParseException) {
        null
    } catch (e: IllegalArgumentException) {
        null
    }
}

/** The activity's category for display, e.g. "sleep_stories" gives "Sleep Stories"; null when it has none. */
fun getFormattedCategoryStringForThisActivity(activity: ActivityResponse): String? {
    val category = activity.category?.trim()
    if (category.isNullOrEmpty()) return null
    return category.split('_', '-', ' ')
        .filter { it.isNotEmpty() }
        .joinToString(" ") { word -> word.lowercase(Locale.US).replaceFirstChar { it.titlecase(Locale.US) } }
}

/** The current time in UTC, formatted with [pattern]. */
fun getTodaysDateInUtc(pattern: String): String =
    SimpleDateFormat(pattern, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date())

/** Where [value] lies between [a] and [b] as a fraction (0 at a, 1 at b); 0 when a equals b. */
fun inverseLerp(a: Float, b: Float, value: Float): Float =
    if (a == b) 0f else (value - a) / (b - a)
