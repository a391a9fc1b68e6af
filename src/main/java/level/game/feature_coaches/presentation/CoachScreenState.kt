package level.game.feature_coaches.presentation

import level.game.feature_coaches.data.Coach

/** The coach asked for and what came back: the coach, or null with the error when there is none. */
data class CoachScreenState(
    val coachId: String = "",
    val isLoading: Boolean = false,
    val coach: Coach? = null,
    val error: String? = null,
)

/** What the coach details screen asks of its view model. */
sealed interface CoachDetailsEvent {
    /** Fetch the coach again. */
    data object Reload : CoachDetailsEvent
}
