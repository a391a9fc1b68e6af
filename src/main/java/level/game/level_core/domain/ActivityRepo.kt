package level.game.level_core.domain

import java.net.URLEncoder
import javax.inject.Inject
import javax.inject.Singleton
import level.game.level_core.data.PostActivityData
import level.game.level_core.networking.ApiClient
import level.game.level_core.networking.Resource

/** Activities and series from the backend; a category is a name ("Sleep") or an id ("5"). */
@Singleton
class ActivityRepo @Inject constructor(private val api: ApiClient) {

    suspend fun getActivity(jwt: String, id: String): Resource<ActivityResponse> = api.get("activities/$id", jwt)

    /** A series' items in playing order. */
    suspend fun getSeries(jwt: String, seriesId: String): Resource<List<ActivityResponse>> = api.get("series/$seriesId", jwt)

    suspend fun getActivities(jwt: String, category: String? = null): Resource<List<ActivityResponse>> =
        api.get("activities" + query(category), jwt)

    /** What the signed-in user played last, newest first. */
    suspend fun getRecentlyPlayed(jwt: String, category: String? = null): Resource<List<ActivityResponse>> =
        api.get("activities/recent" + query(category), jwt)

    /** Reports [id] completed; the answer carries today's completed count and the streak. */
    suspend fun markPlayed(jwt: String, id: String): Resource<PostActivityData> = api.post("activities/$id/played", jwt)

    private fun query(category: String?) = if (category.isNullOrBlank()) "" else "?category=" + URLEncoder.encode(category, "UTF-8")
}
