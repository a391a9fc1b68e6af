/*
 * The system's update broadcast only enqueues StreakWidgetWorker and draws nothing. The
 * companion's update redraws every placed instance with the streak text and a tap that opens
 * MainActivity.
 */
package level.game.level_core.data

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import level.game.MainActivity
import level.game.feature_streak_widget.data.StreakWidgetWorker
import level.game.level_resources.R

/** Home-screen widget showing the current streak; StreakWidgetWorker fetches it. */
class StreakWidgetReceiver : AppWidgetProvider() {
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) =
        StreakWidgetWorker.enqueue(context)

    companion object {
        fun update(context: Context, streak: Int) {
            val manager = AppWidgetManager.getInstance(context)
            val views = RemoteViews(context.packageName, R.layout.streak_widget)
            // For example, a streak of 7 shows "7 day streak".
            views.setTextViewText(R.id.streak_widget_text, "$streak day streak")
            // The splash reads a string-array "widget" extra as a widget launch.
            val open = Intent(context, MainActivity::class.java).putExtra("widget", arrayOf("streak"))
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
            // extras on each call. FLAG_IMMUTABLE is required on Android 12 and later.
            views.setOnClickPendingIntent(R.id.streak_widget_text, PendingIntent.getActivity(
                context, 0, open, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT))
            // Applies the same views to every widget id of this provider; with no widget placed,
            // the id array is empty and nothing changes.
            manager.updateAppWidget(manager.getAppWidgetIds(ComponentName(context, StreakWidgetReceiver::class.java)), views)
        }
    }
}
