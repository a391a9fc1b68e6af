package level.game.utils

import level.game.feature_coaches.presentation.CoachDetailsEvent
import level.game.feature_coaches.presentation.CoachViewModel

/** Carries the coach details screen's events to its view model. */
internal class CoachDetailsEventsHandler(private val viewModel: CoachViewModel) : (CoachDetailsEvent) -> Unit {
    override fun invoke(event: CoachDetailsEvent) {
        when (event) {
            CoachDetailsEvent.Reload -> viewModel.getTheCoachById(viewModel.coachScreenState.value.coachId)
        }
    }
}
