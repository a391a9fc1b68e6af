/*
 * Draws the Insights tab from PerformanceViewModel's state and sends every user action back as a
 * PerformanceEvents value. On first composition it asks for five data sets, plus the XP
 * leaderboard when XP is already the selected type. After the scrolling column, one when-block
 * shows at most one dialog, picked in a fixed priority: league intro, then out of league, then
 * league update.
 */
package level.game.utils

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import level.game.event.HomeScreenState
import level.game.feature_performance.events.PerformanceEvents
import level.game.feature_performance.presentation.PerformanceViewModel
import level.game.level_core.data.EventHelper
import level.game.level_core.domain.User
import level.game.level_core.extensions.getTodaysDateInUtc

/** The Insights tab: summary, XP or streak leaderboard, league with applause, streak freeze, offers and analytics. */
@Suppress("UNUSED_PARAMETER")
@Composable
fun InsightsParentScreen(
    bottomPadding: Dp,
    onEvent: EventHelper,
    onNavigate: NavHostController,
    performanceViewModel: PerformanceViewModel,
    userData: User,
    state: HomeScreenState,
    reloadStreakCommitmentData: () -> Unit
) {
    val s by performanceViewModel.performanceState.collectAsState()
    // A single function reference carries every load and every click to the view model.
    val on = performanceViewModel::onEvent
    val context = LocalContext.current
    LaunchedEffect(Unit) {
        listOf(
            PerformanceEvents.LoadData, PerformanceEvents.LoadStreakLeaderboard, PerformanceEvents.LoadLeagueData,
            PerformanceEvents.LoadOffers, PerformanceEvents.LoadProfileAnalytics
        ).forEach(on)
        // leaderboardType is read when the effect runs, so the XP board is loaded up front only if
        // XP is already selected. Otherwise it is left to the type chips.
        if (s.leaderboardType == "XP") on(PerformanceEvents.LoadXPLeaderboard)
    }
    Column(
        Modifier.verticalScroll(rememberScrollState()).padding(16.dp, 16.dp, 16.dp, 16.dp + bottomPadding),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text("Insights", style = MaterialTheme.typography.headlineMedium)
        if (state.dailyInspirationQuote.isNotEmpty()) Text(state.dailyInspirationQuote)
        if (s.showLoading) Text("Loading…")
        Text("${s.name.trim()} · Level ${s.level} · ${s.userXpoints} XP")
        Text("Streak ${s.currentStreak}, rank ${s.currentRank} · best ${s.userHighestStreak}")
        TextButton({
            // The freeze sends the current UTC time in the given ISO-style pattern, together with
            // the reload callback for the streak data.
            on(PerformanceEvents.FreezeStreak(getTodaysDateInUtc("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"), reloadStreakCommitmentData))
        }) { Text("Freeze today's streak") }
        Row {
            // Type chips are matched by their text. Tab chips are matched by index, with 0 for
            // Weekly and 1 for Monthly.
            listOf("XP", "Streak").forEach { Chip(it, s.leaderboardType == it) { on(PerformanceEvents.LeaderboardTypeChange(it)) } }
            listOf("Weekly", "Monthly").forEachIndexed { i, t -> Chip(t, s.leaderboardTab == i) { on(PerformanceEvents.LeaderboardTabChange(i)) } }
        }
        // Each row shows streak on tab 0 and highestStreak otherwise, labelled "XP" or "days" by
        // type. For example, tab 1 with type "Streak" shows the highest streak followed by "days".
        s.userLeaderboardData.forEach { Text("${it.rank}. ${it.name.orEmpty()} · ${if (s.leaderboardTab == 0) it.streak else it.highestStreak} ${if (s.leaderboardType == "XP") "XP" else "days"}") }
        val league = s.leagueData
        // With no league data the line still appears, with tier 0 and rank "-".
        Text("League ${league?.leagueName.orEmpty()} · tier ${league?.leagueTier ?: 0} · rank ${league?.currentRank ?: "-"}")
        league?.data.orEmpty().forEach { m ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("${m.rank}. ${m.name.orEmpty()} · ${m.xp ?: 0} XP · ${m.applause} applause")
                // The applaud button appears only for members with an id other than the viewer's
                // own.
                if (m.userId != null && m.userId != s.userId) TextButton({
                    // The event carries a toast callback naming the applauded member. When it runs
                    // is up to the view model.
                    on(PerformanceEvents.AppraiseClicked(m.userId) {
                        Toast.makeText(context, "You applauded ${m.name}", Toast.LENGTH_SHORT).show()
                    })
                }) { Text(if (m.isApplauded) "Applauded" else "Applaud") }
            }
        }
        s.offers.forEach { Text("Offer: ${it.title.orEmpty()} ${it.code.orEmpty()}") }
        s.profileAnalyticsResponse?.let {
            Text("Practice: ${it.totalMinutes ?: 0} min, ${it.totalSessions ?: 0} sessions, ${it.activeDays ?: 0} active days")
        }
    }
    // Keyed on leagueData, so dismissing hides the out-of-league dialog only until new league data
    // arrives. The flag is local and is never sent to the view model.
    var outOfLeagueSeen by remember(s.leagueData) { mutableStateOf(false) }
    when {
        !s.leagueIntroShown ->
            InfoDialog("Leagues", "Earn XP to climb the ranks of your league.", leagueIntroSeenAction(performanceViewModel))
        s.showOutOfLeagueDialog && s.leagueData != null && !outOfLeagueSeen ->
            InfoDialog("Out of league", "Earn XP to join a league.") { outOfLeagueSeen = true }
        s.shouldShowLeagueDialog -> InfoDialog(
            "League update",
            when {
                // The checks run in order. A last shown tier of 0 reads as joining a league, and
                // only after that does the sign of prevLeagueTier pick promotion or demotion.
                s.lastThenShownLeagueTier == 0 -> "You are in the ${s.leagueData?.leagueName.orEmpty()} league."
                s.prevLeagueTier > 0 -> "You were promoted!"
                s.prevLeagueTier < 0 -> "You were demoted."
                s.didUserJustGotOutOfDivision -> "You are back in a league!"
                else -> "You are in the demotion zone."
            }
        ) { on(PerformanceEvents.ShouldShowLeagueDialog(false)) }
    }
}

@Composable
private fun Chip(label: String, selected: Boolean, onClick: () -> Unit) =
    FilterChip(selected, onClick, { Text(label) }, Modifier.padding(end = 8.dp))

/**
 * onClose handles both a dismiss request and the OK button, so tapping outside or pressing OK does
 * the same thing.
 */
@Composable
private fun InfoDialog(title: String, text: String, onClose: () -> Unit) =
    AlertDialog(onClose, { TextButton(onClose) { Text("OK") } }, title = { Text(title) }, text = { Text(text) })
