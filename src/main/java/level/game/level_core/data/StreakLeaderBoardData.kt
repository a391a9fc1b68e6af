package level.game.level_core.data

/** One row of a streak or XP leaderboard (for XP lists, streak and highestStreak carry the XP). */
data class StreakLeaderBoardData(
    val name: String? = null,
    val uuid: String? = null,
    val image_url: String? = null,
    val level: String? = null,
    val streak: Int? = null,
    val highestStreak: Int? = null,
    val rank: Int? = null
)
