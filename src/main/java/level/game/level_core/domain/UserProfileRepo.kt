/*
 * Fetches the user's practice figures from the backend's user/analytics path, with the JWT as
 * bearer token, wrapped in a Resource.
 */
package level.game.level_core.domain

import javax.inject.Inject
import javax.inject.Singleton
import level.game.level_core.networking.ApiClient
import level.game.level_core.networking.Resource

@Singleton
class UserProfileRepo @Inject constructor(private val api: ApiClient) {
    suspend fun getProfileAnalytics(jwt: String): Resource<ProfileAnalyticsResponse> = api.get("user/analytics", jwt)
}
