package level.game.feature_mind.presentation.states

import level.game.level_core.domain.ActivityResponse

/** A series as its player shows it: its items in playing order. */
data class MeditationDetailsUiState(
    val seriesData: List<ActivityResponse> = emptyList(),
    val isLoading: Boolean = false,
    val error: String? = null,
)
