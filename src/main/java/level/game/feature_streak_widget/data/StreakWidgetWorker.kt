/*
 * A background job that refreshes the streak widget. It reads the daily streak leaderboard for the
 * logged-in user and passes the first entry's current streak to StreakWidgetReceiver. enqueue
 * schedules it as unique one-time work under one fixed name.
 */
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

@HiltWorker
class StreakWidgetWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted params: WorkerParameters,
    private val userStreakRepo: UserStreakRepo,
    private val userDataRepository: UserDataRepository,
    private val jwtBuilder: JwtBuilder
) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        // A logged-out user gets an empty list, so the widget shows 0 without a network call. For
        // a logged-in user, null data returns retry and the widget is not updated.
        val days = if (!userDataRepository.isLoggedIn()) emptyList()
        else userStreakRepo.getStreakLeaderBoardDaily(jwtBuilder.createJwt()).data ?: return Result.retry()
        // An empty list and a null streak both show 0.
        StreakWidgetReceiver.update(applicationContext, days.firstOrNull()?.currentStreak ?: 0)
        return Result.success()
    }

    companion object {
        fun enqueue(context: Context) {
            // REPLACE cancels a pending or running "streak_widget" job before the new one is
            // queued.
            WorkManager.getInstance(context).enqueueUniqueWork(
                "streak_widget", ExistingWorkPolicy.REPLACE, OneTimeWorkRequestBuilder<StreakWidgetWorker>().build()
            )
        }
    }
}
