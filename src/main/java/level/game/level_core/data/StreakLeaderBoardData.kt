package level.game.level_core.data

/** A streak or XP leaderboard row (for XP, streak and highestStreak carry the XP). */
data class StreakLeaderBoardData(
    val name: String? = null,
    val uuid: String? = null,
    val image_url: String? = null,
    val level: String? = null,
    val streak: Int? = null,
    val highestStreak: Int? = null,
    val rank: Int? = null
)
