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
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) =
        StreakWidgetWorker.enqueue(context)

    companion object {
        fun update(context: Context, streak: Int) {
            val manager = AppWidgetManager.getInstance(context)
            val views = RemoteViews(context.packageName, R.layout.streak_widget)
            views.setTextViewText(R.id.streak_widget_text, "$streak day streak")
            manager.updateAppWidget(manager.getAppWidgetIds(ComponentName(context, StreakWidgetReceiver::class.java)), views)
        }
    }
}
