package level.game.feature_streak_widget.data

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import level.game.level_core.data.JwtBuilder
import level.game.level_core.data.StreakWidgetReceiver
import level.game.level_core.data.UserDataRepository
import level.game.level_core.domain.UserStreakRepo
import level.game.level_core.networking.Status

/** Fetches the signed-in user's current streak and shows it on the streak widget. */
@HiltWorker
class StreakWidgetWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted params: WorkerParameters,
    private val userStreakRepo: UserStreakRepo,
    private val userDataRepository: UserDataRepository,
    private val jwtBuilder: JwtBuilder
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        if (!userDataRepository.isLoggedIn()) {
            StreakWidgetReceiver.update(applicationContext, 0)
            return Result.success()
        }
        val result = userStreakRepo.getStreakLeaderBoardDaily(jwtBuilder.createJwt())
        if (result.status != Status.SUCCESS) return Result.retry()
        StreakWidgetReceiver.update(applicationContext, result.data?.firstOrNull()?.currentStreak ?: 0)
        return Result.success()
    }

    companion object {
        private const val WORK_NAME = "streak_widget_update"

        fun enqueue(context: Context) {
            WorkManager.getInstance(context).enqueueUniqueWork(
                WORK_NAME,
                ExistingWorkPolicy.REPLACE,
                OneTimeWorkRequestBuilder<StreakWidgetWorker>().build()
            )
        }
    }
}
