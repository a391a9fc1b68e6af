/*
 * Every coach-details event, whatever its kind, reloads the coach whose id is held in the view
 * model's current screen state.
 */
package level.game.utils

import level.game.feature_coaches.presentation.CoachDetailsEvent
import level.game.feature_coaches.presentation.CoachViewModel

internal class CoachDetailsEventsHandler(private val viewModel: CoachViewModel) : (CoachDetailsEvent) -> Unit {
    override fun invoke(event: CoachDetailsEvent) {
        viewModel.getTheCoachById(viewModel.coachScreenState.value.coachId)
    }
}
