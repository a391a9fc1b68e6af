package level.game.utils

import android.content.Context
import android.util.Log

/** Logs an uncaught exception, then hands it on to the handler that was the default before. */
class CustomExceptionHandler(private val context: Context) : Thread.UncaughtExceptionHandler {

    private val previousHandler: Thread.UncaughtExceptionHandler? =
        Thread.getDefaultUncaughtExceptionHandler()

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        Log.e("CustomExceptionHandler", "Uncaught in ${thread.name} (${context.packageName})", throwable)
        previousHandler?.uncaughtException(thread, throwable)
    }
}
