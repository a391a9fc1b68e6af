package level.game.feature_mind.presentation.states

import level.game.level_core.domain.ActivityResponse

sealed class MeditationScreenEvents {
    /** [activity] is now the series item that plays. */
    data class OnSeriesItemPlayed(val activity: ActivityResponse) : MeditationScreenEvents()

    data object LoadMainScreen : MeditationScreenEvents()
}
