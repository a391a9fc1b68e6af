package level.game.level_core.extensions

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.platform.LocalContext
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
        val original = activity.requestedOrientation
        activity.requestedOrientation = orientation
        onDispose { activity.requestedOrientation = original }
    }
}

fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}

private fun utcFormat(pattern: String) = SimpleDateFormat(pattern, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }

/** Rewrites [date] from [fromPattern] to [toPattern] (both UTC); null if it does not parse. */
fun getDateAsYouWant(date: String?, fromPattern: String, toPattern: String): String? = try {
    utcFormat(toPattern).format(utcFormat(fromPattern).parse(date!!)!!)
} catch (e: Exception) {
    null
}

/** The activity's category for display, e.g. "sleep_stories" gives "Sleep Stories"; null when it has none. */
fun getFormattedCategoryStringForThisActivity(activity: ActivityResponse): String? =
    activity.category?.split('_', '-', ' ')?.filter { it.isNotEmpty() }?.ifEmpty { null }
        ?.joinToString(" ") { w -> w.lowercase(Locale.US).replaceFirstChar { it.titlecase(Locale.US) } }

fun getTodaysDateInUtc(pattern: String): String = utcFormat(pattern).format(Date())

/** Where [value] lies between [a] and [b] as a fraction (0 at a, 1 at b); 0 when a equals b. */
fun inverseLerp(a: Float, b: Float, value: Float): Float = if (a == b) 0f else (value - a) / (b - a)
