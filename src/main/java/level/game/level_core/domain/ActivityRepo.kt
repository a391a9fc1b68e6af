package level.game.level_core.domain

import javax.inject.Inject
import javax.inject.Singleton
import level.game.level_core.networking.ApiClient
import level.game.level_core.networking.Resource

/**
 * Activities (meditations, workouts, music, breathwork, sleep stories) and series from the
 * backend. A category is given by name ("Sleep") or by id ("5").
 */
@Singleton
class ActivityRepo @Inject constructor(private val api: ApiClient) {

    suspend fun getActivity(jwt: String, id: String): Resource<ActivityResponse> =
        api.get("activities/$id", jwt)

    /** The items of a series, in playing order. */
    suspend fun getSeries(jwt: String, seriesId: String): Resource<List<ActivityResponse>> =
        api.get("series/$seriesId", jwt)

    suspend fun getActivities(jwt: String, category: String? = null): Resource<List<ActivityResponse>> =
        api.get("activities" + categoryQuery(category), jwt)

    /** What the signed-in user played last, newest first. */
    suspend fun getRecentlyPlayed(jwt: String, category: String? = null): Resource<List<ActivityResponse>> =
        api.get("activities/recent" + categoryQuery(category), jwt)

    /** Records that the signed-in user started the activity [id]. */
    suspend fun markPlayed(jwt: String, id: String): Resource<Unit> =
        api.post("activities/$id/played", jwt)

    private fun categoryQuery(category: String?): String =
        if (category.isNullOrBlank()) "" else "?category=" + java.net.URLEncoder.encode(category, "UTF-8")
}
