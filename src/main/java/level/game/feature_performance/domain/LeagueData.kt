package level.game.feature_performance.domain

/** The caller's league (id 0: in none), the caller's rank, zone sizes and members. */
data class LeagueData(
    val id: Int? = null,
    val leagueTier: Int? = null,
    val leagueName: String? = null,
    val currentRank: Int? = null,
    val promotionCount: Int? = null,
    val demotionCount: Int? = null,
    val data: List<Member>? = null
)

data class Member(
    val userId: String? = null,
    val name: String? = null,
    val imageUrl: String? = null,
    val level: String? = null,
    val xp: Int? = null,
    val rank: Int? = null,
    val lastTier: Int? = null,
    val applause: Int = 0,
    val isApplauded: Boolean = false
)
