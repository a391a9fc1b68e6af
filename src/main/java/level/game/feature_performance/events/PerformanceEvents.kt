/*
 * A closed set of requests from the Insights screen; being sealed, a when over it can be
 * exhaustive. Two events carry callbacks, reloadStreakData and success, that travel with the event
 * to its handler. Dates and the month are passed as Strings.
 */
package level.game.feature_performance.events

/** What the Insights screen asks of PerformanceViewModel. */
sealed class PerformanceEvents {
    data class LeaderboardTabChange(val tabPosition: Int) : PerformanceEvents()
    data class TabSelected(val fromTab: Boolean, val tabPosition: Int) : PerformanceEvents()
    data object LoadStreakLeaderboard : PerformanceEvents()
    data object LoadXPLeaderboard : PerformanceEvents()
    data class CalendarMonthChanged(val month: String, val selectedDates: List<String>) : PerformanceEvents()
    data object LoadProfileAnalytics : PerformanceEvents()
    data object LoadOffers : PerformanceEvents()
    data object ResetState : PerformanceEvents()
    data object LoadData : PerformanceEvents()
    data class FreezeStreak(val dateToFreeze: String, val reloadStreakData: () -> Unit) : PerformanceEvents()
    data class LeaderboardTypeChange(val leaderboardType: String) : PerformanceEvents()
    data object LoadLeagueData : PerformanceEvents()
    data class AppraiseClicked(val userId: String, val success: () -> Unit) : PerformanceEvents()
    data class ShouldShowLeagueDialog(val showLeagueDialog: Boolean) : PerformanceEvents()
    data object LeagueIntroSeen : PerformanceEvents()
}
