/*
 * Defines a background worker whose run writes one debug log line and reports success. Its
 * companion schedules a single run as unique work named "product_health".
 */
package level.game.feature_today.data

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters

/** Stand-in: there is no product health service, so the check only logs. */
class ProductHealthWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result = Result.success().also { Log.d("ProductHealthWorker", "checked") }

    companion object {
        fun enqueue(context: Context) {
            // REPLACE cancels any pending or running "product_health" request before enqueuing
            // this one, so repeated calls leave at most one queued.
            WorkManager.getInstance(context).enqueueUniqueWork(
                "product_health", ExistingWorkPolicy.REPLACE, OneTimeWorkRequestBuilder<ProductHealthWorker>().build()
            )
        }
    }
}
