package level.game.feature_today.data

import javax.inject.Inject
import javax.inject.Singleton
import level.game.feature_iap.data.IapBannerState
import level.game.level_core.networking.ApiClient
import level.game.level_core.networking.Resource

/** One of today's tasks; [activityId] and [categoryId] name the activity it opens, when it has one. */
data class TodayTask(
    val id: String? = null,
    val title: String? = null,
    val activityId: String? = null,
    val category: String? = null,
    val categoryId: Int? = null,
    val isCompleted: Boolean = false,
)

/** The backend's answer for today: the tasks, how many are done, and the IAP cards. */
data class TodayResponse(
    val tasks: List<TodayTask>? = null,
    val completedCount: Int? = null,
    val iaps: List<IapBannerState>? = null,
)

/** Today's tasks of the signed-in user from the backend. */
@Singleton
class TodayRepo @Inject constructor(private val apiClient: ApiClient) {
    suspend fun getToday(jwt: String): Resource<TodayResponse> = apiClient.get("today", jwt)
}
