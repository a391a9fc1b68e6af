/*
 * Each method forwards its JWT and path to ApiClient, and the declared return type tells ApiClient
 * what to parse the answer into.
 */
package level.game.level_core.domain

import javax.inject.Inject
import javax.inject.Singleton
import level.game.level_core.data.StreakFreezeRequest
import level.game.level_core.networking.ApiClient
import level.game.level_core.networking.Resource

/** Streak and XP leaderboards and streak freezes of the signed-in user. */
@Singleton
class UserStreakRepo @Inject constructor(private val api: ApiClient) {
    suspend fun getStreakLeaderBoardDaily(jwt: String): Resource<List<StreakDailyItem>> =
        api.get("streak/leaderboard/daily", jwt)

    suspend fun getXpLeaderboardDailyMonthly(jwt: String): Resource<XpLeaderboardResponse> =
        api.get("xp/leaderboard", jwt)

    /**
     * The request goes as a JSON body; with a Unit result the answer's body is not parsed, so only
     * its HTTP status counts.
     */
    suspend fun freezeStreak(jwt: String, request: StreakFreezeRequest): Resource<Unit> =
        api.post("streak/freeze", jwt, request)
}
