/*
 * Runs one round of background refreshing when the object is invoked like a function. When the
 * levelContext flag is set, it enqueues two workers. It then launches separate child coroutines in
 * the given scope for the socket, subscription, friend, chat, payment, product access and
 * meditation checks. For a logged-in user it also calls callAppActivity with a lambda that logs
 * out and resets feature state. Finally it clears the flag.
 */
package level.game

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import level.game.feature_body.presentation.BodySectionEvents
import level.game.feature_body.presentation.BodySectionViewModel
import level.game.feature_mind.presentation.viewmodels.MeditationViewModel
import level.game.feature_performance.events.PerformanceEvents
import level.game.feature_performance.presentation.PerformanceViewModel
import level.game.feature_streak_widget.data.StreakWidgetWorker
import level.game.feature_today.data.ProductHealthWorker
import level.game.feature_today.presentation.viewmodels.TodayViewModel

/**
 * Refreshes activity data when the level context flags it as stale.
 */
class RefreshActivitiesAction(
    private val activity: MainActivity,
    private val scope: CoroutineScope,
    private val bodyMainViewModel: BodySectionViewModel,
    private val insightsViewModel: PerformanceViewModel,
    private val todayViewModel: TodayViewModel,
    private val meditationViewModel: MeditationViewModel,
) {
     operator fun invoke() {
        // When the flag is false, nothing is enqueued or launched.
        if (activity.levelContext.shouldRefreshActivitiesData.value) {
            StreakWidgetWorker.enqueue(activity)
            ProductHealthWorker.enqueue(activity)
            // Each check gets its own child launch, so a slow suspending check cannot hold up the
            // others.
            scope.launch {
                launch { fetchSocketRoomInfo() }
                launch {  checkSubscriptionDetails(activity) }
                launch { checkFriendsRequest() }
                launch { checkMissedChat() }
                launch { checkForPendingPaymentVerifications() }
                launch { checkForProductAccessibilityUpdates() }
                launch { meditationViewModel.updateContinuePlayingSection() }
                launch {
                    // The app activity call is made only for a logged-in user.
                    if (activity.rootViewModel.isUserLoggedIn()) {
                        // The lambda given to callAppActivity logs out first and then resets the
                        // performance, root, today and body states.
                        activity.rootViewModel.callAppActivity(activity) {
                            activity.rootViewModel.logout(activity)
                            insightsViewModel.onEvent(
                                PerformanceEvents.ResetState)
                            activity.rootViewModel.resetStates()
                            todayViewModel.resetStates()
                            bodyMainViewModel.onEvent(BodySectionEvents.ResetState)
                        }
                    }
                }
                // Cleared once all refresh jobs are started, without waiting for them
                activity.levelContext.toggleRefreshActivitiesData(false)
            }
        }
    }
}
