package level.game.level_core.data

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.widget.RemoteViews
import level.game.feature_streak_widget.data.StreakWidgetWorker
import level.game.level_resources.R

/** Home-screen widget showing the current streak; StreakWidgetWorker fetches it. */
class StreakWidgetReceiver : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        val views = streakViews(context, storedStreak(context))
        appWidgetIds.forEach { appWidgetManager.updateAppWidget(it, views) }
        StreakWidgetWorker.enqueue(context)
    }

    companion object {
        private const val PREFS = "streak_widget"
        private const val KEY_STREAK = "streak"

        fun storedStreak(context: Context): Int =
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY_STREAK, 0)

        /** Keeps [streak] and shows it on every placed streak widget. */
        fun update(context: Context, streak: Int) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEY_STREAK, streak).apply()
            val manager = AppWidgetManager.getInstance(context)
            val ids = manager.getAppWidgetIds(ComponentName(context, StreakWidgetReceiver::class.java))
            val views = streakViews(context, streak)
            ids.forEach { manager.updateAppWidget(it, views) }
        }

        private fun streakViews(context: Context, streak: Int) =
            RemoteViews(context.packageName, R.layout.streak_widget).apply {
                setTextViewText(R.id.streak_widget_text, "$streak day streak")
            }
    }
}
