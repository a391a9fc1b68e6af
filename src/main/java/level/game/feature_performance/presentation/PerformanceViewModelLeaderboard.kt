/*
 * Fetches the weekly and monthly XP leaderboards with a JWT built from an empty claim map, maps
 * both into StreakLeaderBoardData lists and stores them as a pair in the performance state. It
 * then copies the list that matches the selected tab into the user leaderboard field.
 */
package level.game.feature_performance.presentation

import kotlinx.coroutines.flow.update
import level.game.level_core.data.StreakLeaderBoardData
import level.game.level_core.networking.Status

private suspend fun PerformanceViewModel.refreshLeaderboard() {

    val jwtToken = jwtBuilder.createJwt(mapOf())
    // On any non-success status the stored pair stays as it was, but the tab selection below still
    // runs on it.
    userStreakRepo.getXpLeaderboardDailyMonthly(jwtToken).apply {
        when (status) {
            Status.SUCCESS -> {

                val weeklyList = data?.weeklyLeaderBoardData?.map {
                    // The period's XP fills both XP arguments. A missing image becomes an empty
                    // string and a missing list becomes an empty list.
                    StreakLeaderBoardData(
                        it.name, it.uuid, it.imageUrl ?: "", it.level, it.xpThisWeek, it.xpThisWeek, it.rank
                    )
                } ?: listOf<StreakLeaderBoardData>()

                val monthlyList = data?.monthlyLeaderboard?.map {
                    StreakLeaderBoardData(
                        it.name, it.uuid, it.imageUrl ?: "", it.level, it.xpThisMonth, it.xpThisMonth, it.rank
                    )
                } ?: listOf<StreakLeaderBoardData>()

                _performanceState.update {
                    it.copy(xpLeaderBoard = Pair(weeklyList, monthlyList))
                }
            }

            else -> {}
        }
    }

    // Show the weekly list on tab 0, the monthly list otherwise
    _performanceState.update {
        it.copy(userLeaderboardData = if (it.leaderboardTab == 0) _performanceState.value.xpLeaderBoard.first else _performanceState.value.xpLeaderBoard.second)
    }
}
