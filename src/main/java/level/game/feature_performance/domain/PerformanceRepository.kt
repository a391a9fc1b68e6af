package level.game.feature_performance.domain

import javax.inject.Inject
import javax.inject.Singleton
import level.game.level_core.networking.ApiClient
import level.game.level_core.networking.Resource

/** The caller's league, and applause for a member (the member's id is the JWT claim "given_to"). */
@Singleton
class PerformanceRepository @Inject constructor(private val api: ApiClient) {
    suspend fun getLeagueData(jwt: String): Resource<LeagueData> = api.get("league", jwt)

    suspend fun appreciateUser(jwt: String): Resource<Unit> = api.post("league/appreciate", jwt)
}
