package level.game.feature_mind.presentation.states

import level.game.level_core.domain.ActivityResponse

/** What the meditation screens tell [level.game.feature_mind.presentation.viewmodels.MeditationViewModel]. */
sealed class MeditationScreenEvents {
    /** [activity] is now the item of its series that plays. */
    data class OnSeriesItemPlayed(val activity: ActivityResponse) : MeditationScreenEvents()

    /** (Re)load the meditation main screen. */
    data object LoadMainScreen : MeditationScreenEvents()
}
