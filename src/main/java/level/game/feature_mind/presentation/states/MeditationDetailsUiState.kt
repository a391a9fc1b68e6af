package level.game.feature_mind.presentation.states

import level.game.level_core.domain.ActivityResponse

/** A series as its player shows it: [seriesData] holds its items in playing order. */
data class MeditationDetailsUiState(
    val seriesId: String = "",
    val seriesData: List<ActivityResponse> = emptyList(),
    val isLoading: Boolean = false,
    val error: String? = null,
)
