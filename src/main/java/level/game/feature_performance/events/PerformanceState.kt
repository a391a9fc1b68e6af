package level.game.feature_performance.events

import level.game.feature_performance.domain.LeagueData
import level.game.level_core.data.StreakLeaderBoardData
import level.game.level_core.domain.Offer
import level.game.level_core.domain.ProfileAnalyticsResponse

/** State of the Insights screen, kept by PerformanceViewModel. */
data class PerformanceState(
    var streakFreezeToolTipShown: Boolean = false,
    var leagueIntroShown: Boolean = false,
    val userName: String = "",
    val userAvatarUrl: String = "",
    val userLevel: String = "",
    val userXp: String = "",
    val userId: String = "",
    val leaderboardType: String = "XP",
    val xpLeaderBoard: Pair<List<StreakLeaderBoardData>, List<StreakLeaderBoardData>> = Pair(emptyList(), emptyList()),
    val streakLeaderboard: Pair<List<StreakLeaderBoardData>, List<StreakLeaderBoardData>> = Pair(emptyList(), emptyList()),
    val leaderboardTab: Int = 0,
    val selectedTab: Int = 0,
    val currentStreak: Int = 0,
    val userHighestStreak: Int = 0,
    val currentRank: Int = 0,
    val currentHighestStreakRank: Int = 0,
    val currentHighestStreakItems: List<StreakLeaderBoardData> = emptyList(),
    val denSet: String = "",
    val showLoading: Boolean = false,
    val currentMonth: String = "",
    val markedDates: List<String> = emptyList(),
    val profileAnalyticsResponse: ProfileAnalyticsResponse? = null,
    val offers: List<Offer> = emptyList(),
    val shouldReloadLeagueData: Boolean = false,
    val leagueData: LeagueData? = null,
    val showOutOfLeagueDialog: Boolean = false,
    val shouldShowLeagueDialog: Boolean = false,
    val prevLeagueTier: Int = 0,
    val lastLeagueRank: Int = 0,
    val didUserJustGotOutOfDivision: Boolean = false,
    val lastShownLeagueRank: Int = 0,
    val lastThenShownLeagueTier: Int = 0,
    val name: String = "",
    val imageUrl: String = "",
    val level: String = "",
    val userXpoints: String = "",
    val userLeaderboardData: List<StreakLeaderBoardData> = emptyList()
)
