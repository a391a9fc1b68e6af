package level.game.level_core.domain

/** The user's practice figures, computed by the backend from their sessions. */
data class ProfileAnalyticsResponse(
    val totalMinutes: Int? = null,
    val totalSessions: Int? = null,
    val activeDays: Int? = null,
    val minutesThisWeek: Int? = null,
    val favouriteCategory: String? = null
)
