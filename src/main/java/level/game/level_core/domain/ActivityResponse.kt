package level.game.level_core.domain

/** An activity (meditation, workout, sleep story ...) as the backend sends it. */
data class ActivityResponse(
    val id: Int? = null,
    val name: String? = null,
    val coachName: String? = null,
    val description: String? = null,
    val activityUrl: String? = null,
    val imageUrl: String? = null,
    val isPaid: Int? = null,
    val seriesId: Int? = null,
    val category: String? = null,
    val categoryId: Int? = null,
    val timeInSeconds: Int? = null,
)
