/*
 * Fetches one coach's details from the backend by id, as a Resource wrapping a Coach whose fields
 * may each be null.
 */
package level.game.feature_coaches.data

import android.net.Uri
import javax.inject.Inject
import javax.inject.Singleton
import level.game.level_core.networking.ApiClient
import level.game.level_core.networking.Resource

data class Coach(val id: String? = null, val name: String? = null, val title: String? = null, val bio: String? = null)

/** Coach details from the backend. */
@Singleton
class CoachRepository @Inject constructor(private val api: ApiClient) {
    /**
     * Uri.encode escapes the id, so "a/b" becomes "a%2Fb" and stays one path segment.
     */
    suspend fun getCoach(jwt: String, coachId: String): Resource<Coach> = api.get("coaches/" + Uri.encode(coachId), jwt)
}
