/*
 * Answer shapes for the streak and XP leaderboards. Nearly every field is nullable or defaulted,
 * so each class can be built with no arguments.
 */
package level.game.level_core.domain

import level.game.level_core.data.StreakLeaderBoardData

/** Daily streak leaderboard answer element: [0] current streaks and the caller's figures, [1] all-time. */
data class StreakDailyItem(
    val streakLeaderboard: List<StreakLeaderBoardData>? = null,
    val allTimeData: AllTimeData? = null,
    val currentStreak: Int? = null,
    val currentHighestStreak: Int? = null,
    val currentRank: Int? = null,
    val currentHighestStreakRank: Int? = null
)

/**
 * Wraps the all-time list, which is nested under its own key.
 */
data class AllTimeData(val streakLeaderboard: List<StreakLeaderBoardData>? = null)

data class XpLeaderboardResponse(
    val weeklyLeaderBoardData: List<WeeklyLeaderboardItem>? = null,
    val monthlyLeaderboard: List<MonthlyLeaderboardItem>? = null
)

/**
 * xpThisWeek defaults to 0, while rank defaults to null.
 */
data class WeeklyLeaderboardItem(
    val name: String? = null,
    val uuid: String? = null,
    val imageUrl: String? = null,
    val level: String? = null,
    val xpThisWeek: Int = 0,
    val rank: Int? = null
)

/**
 * Same as the weekly item, but with monthly XP plus userHighestStreak.
 */
data class MonthlyLeaderboardItem(
    val name: String? = null,
    val uuid: String? = null,
    val imageUrl: String? = null,
    val level: String? = null,
    val xpThisMonth: Int = 0,
    val rank: Int? = null,
    val userHighestStreak: Int? = null
)
