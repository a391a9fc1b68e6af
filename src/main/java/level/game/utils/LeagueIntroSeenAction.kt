package level.game.utils

import level.game.feature_performance.events.PerformanceEvents
import level.game.feature_performance.presentation.PerformanceViewModel

/**
 * Callback that marks the league intro as seen.
 */
internal fun leagueIntroSeenAction(
    insightsViewModel: PerformanceViewModel,
): () -> Unit = {
    insightsViewModel.onEvent(PerformanceEvents.LeagueIntroSeen)
}
