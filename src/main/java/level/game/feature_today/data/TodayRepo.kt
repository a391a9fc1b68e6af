/*
 * Holds the data shapes of the backend's "today" answer and a singleton repository that fetches
 * them through ApiClient with the caller's JWT.
 */
package level.game.feature_today.data

import javax.inject.Inject
import javax.inject.Singleton
import level.game.feature_iap.data.IapBannerState
import level.game.level_core.networking.ApiClient
import level.game.level_core.networking.Resource

/** One of today's tasks and the activity it opens. */
data class TodayTask(
    val title: String? = null,
    val activityId: String? = null,
    val category: String? = null,
    val categoryId: Int? = null,
    val isCompleted: Boolean = false,
)

/**
 * Either list may be null when absent; TodayViewModel turns a null list into an empty one.
 */
data class TodayResponse(val tasks: List<TodayTask>? = null, val iaps: List<IapBannerState>? = null)

@Singleton
class TodayRepo @Inject constructor(private val apiClient: ApiClient) {
    /**
     * Callers read the Resource's data, and TodayViewModel keeps its old state when that is null.
     */
    suspend fun getToday(jwt: String): Resource<TodayResponse> = apiClient.get("today", jwt)
}
