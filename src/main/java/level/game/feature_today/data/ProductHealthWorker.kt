package level.game.feature_today.data

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters

/** Background check run when activities are refreshed; there is no product health service, so it logs. */
class ProductHealthWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        Log.d("ProductHealthWorker", "Product health check ran")
        return Result.success()
    }

    companion object {
        private const val WORK_NAME = "product_health_check"

        fun enqueue(context: Context) {
            WorkManager.getInstance(context).enqueueUniqueWork(
                WORK_NAME,
                ExistingWorkPolicy.REPLACE,
                OneTimeWorkRequestBuilder<ProductHealthWorker>().build()
            )
        }
    }
}
