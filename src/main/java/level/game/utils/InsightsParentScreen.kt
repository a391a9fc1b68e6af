package level.game.utils

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import level.game.event.HomeScreenState
import level.game.feature_performance.events.PerformanceEvents
import level.game.feature_performance.events.PerformanceState
import level.game.feature_performance.presentation.PerformanceViewModel
import level.game.level_core.data.EventHelper
import level.game.level_core.data.StreakLeaderBoardData
import level.game.level_core.domain.User

/**
 * The Insights tab: the user's summary, the XP or streak leaderboard, the league with applause,
 * a streak freeze, offers and profile analytics, all through [performanceViewModel].
 */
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
    val performanceState by performanceViewModel.performanceState.collectAsState()
    val onPerformanceEvent = performanceViewModel::onEvent

    LaunchedEffect(Unit) {
        onPerformanceEvent(PerformanceEvents.LoadData)
        onPerformanceEvent(PerformanceEvents.LoadXPLeaderboard)
        onPerformanceEvent(PerformanceEvents.LoadLeagueData)
        onPerformanceEvent(PerformanceEvents.LoadOffers)
        onPerformanceEvent(PerformanceEvents.LoadProfileAnalytics)
    }

    Surface(modifier = Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(start = 16.dp, end = 16.dp, top = 16.dp, bottom = 16.dp + bottomPadding),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text(text = "Insights", style = MaterialTheme.typography.headlineMedium)
            if (performanceState.showLoading) {
                CircularProgressIndicator()
            }
            UserSummary(performanceState, userData)
            OutlinedButton(onClick = {
                onPerformanceEvent(
                    PerformanceEvents.FreezeStreak(
                        dateToFreeze = todayTimestamp(),
                        reloadStreakData = reloadStreakCommitmentData
                    )
                )
            }) {
                Text(text = "Freeze today's streak")
            }
            HorizontalDivider()
            Leaderboard(performanceState, onPerformanceEvent)
            HorizontalDivider()
            League(performanceState, onPerformanceEvent)
            HorizontalDivider()
            Offers(performanceState)
            HorizontalDivider()
            ProfileAnalytics(performanceState)
        }
    }

    LeagueDialogs(performanceViewModel, performanceState, onPerformanceEvent)
}

@Composable
private fun UserSummary(state: PerformanceState, userData: User) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        val name = state.name.ifBlank { state.userName.ifBlank { userData.name.orEmpty() } }
        Text(text = name.trim(), style = MaterialTheme.typography.titleLarge)
        Text(text = "Level ${state.level.ifBlank { state.userLevel }}")
        Text(text = "XP ${state.userXpoints.ifBlank { state.userXp }}")
        Text(text = "Current streak: ${state.currentStreak}")
        Text(text = "Highest streak: ${state.userHighestStreak}")
    }
}

@Composable
private fun Leaderboard(state: PerformanceState, onEvent: (PerformanceEvents) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(text = "Leaderboard", style = MaterialTheme.typography.titleMedium)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            listOf("XP", "Streak").forEach { type ->
                FilterChip(
                    selected = state.leaderboardType == type,
                    onClick = { onEvent(PerformanceEvents.LeaderboardTypeChange(type)) },
                    label = { Text(text = type) }
                )
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            listOf("Weekly", "Monthly").forEachIndexed { position, label ->
                FilterChip(
                    selected = state.leaderboardTab == position,
                    onClick = { onEvent(PerformanceEvents.LeaderboardTabChange(position)) },
                    label = { Text(text = label) }
                )
            }
        }
        if (state.userIds.isEmpty()) {
            Text(text = "No entries yet")
        }
        state.userIds.forEach { entry ->
            LeaderboardRow(entry, isCurrentUser = entry.uuid == state.userId, type = state.leaderboardType)
        }
    }
}

@Composable
private fun LeaderboardRow(entry: StreakLeaderBoardData, isCurrentUser: Boolean, type: String) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Text(
            text = "${entry.rank ?: "-"}. ${entry.name.orEmpty()} (Level ${entry.level ?: "1"})",
            fontWeight = if (isCurrentUser) FontWeight.Bold else FontWeight.Normal
        )
        Text(text = if (type == "XP") "${entry.streak ?: 0} XP" else "${entry.streak ?: 0} days")
    }
}

@Composable
private fun League(state: PerformanceState, onEvent: (PerformanceEvents) -> Unit) {
    val context = LocalContext.current
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(text = "League", style = MaterialTheme.typography.titleMedium)
        val league = state.leagueData
        if (league == null || (league.id ?: 0) == 0) {
            Text(text = "You are not in a league yet")
        } else {
            Text(text = "${league.leagueName ?: "League"} (tier ${league.leagueTier ?: 0})")
            Text(text = "Your rank: ${league.currentRank ?: "-"}")
        }
        league?.data.orEmpty().forEach { member ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "${member.rank ?: "-"}. ${member.name.orEmpty()} · ${member.xp ?: 0} XP",
                    fontWeight = if (member.userId == state.userId) FontWeight.Bold else FontWeight.Normal
                )
                if (member.userId != null && member.userId != state.userId) {
                    TextButton(onClick = {
                        onEvent(
                            PerformanceEvents.AppraiseClicked(userId = member.userId) {
                                Toast.makeText(
                                    context, "You applauded ${member.name.orEmpty()}", Toast.LENGTH_SHORT
                                ).show()
                            }
                        )
                    }) {
                        Text(text = "${if (member.isApplauded) "Applauded" else "Applaud"} (${member.applause})")
                    }
                } else {
                    Text(text = "${member.applause} applause")
                }
            }
        }
    }
}

@Composable
private fun Offers(state: PerformanceState) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(text = "Offers", style = MaterialTheme.typography.titleMedium)
        if (state.offers.isEmpty()) {
            Text(text = "No offers right now")
        }
        state.offers.forEach { offer ->
            Text(text = offer.title.orEmpty(), fontWeight = FontWeight.Bold)
            offer.description?.let { Text(text = it) }
            offer.code?.let { Text(text = "Code: $it") }
        }
    }
}

@Composable
private fun ProfileAnalytics(state: PerformanceState) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(text = "Your practice", style = MaterialTheme.typography.titleMedium)
        val analytics = state.profileAnalyticsResponse
        if (analytics == null) {
            Text(text = "No analytics yet")
        } else {
            Text(text = "Total minutes: ${analytics.totalMinutes ?: 0}")
            Text(text = "Sessions: ${analytics.totalSessions ?: 0}")
            Text(text = "Active days: ${analytics.activeDays ?: 0}")
            Text(text = "Minutes this week: ${analytics.minutesThisWeek ?: 0}")
            analytics.favouriteCategory?.let { Text(text = "Favourite: $it") }
        }
    }
}

/** The league intro first, then the out-of-league dialog, then the league dialog. */
@Composable
private fun LeagueDialogs(
    performanceViewModel: PerformanceViewModel,
    state: PerformanceState,
    onEvent: (PerformanceEvents) -> Unit
) {
    var outOfLeagueDismissed by remember(state.leagueData) { mutableStateOf(false) }
    if (!state.leagueIntroShown) {
        val onIntroSeen = levelNavGraph2_19_10(performanceViewModel)
        AlertDialog(
            onDismissRequest = onIntroSeen,
            title = { Text(text = "Leagues") },
            text = { Text(text = "Earn XP to climb the ranks of your league.") },
            confirmButton = { Button(onClick = onIntroSeen) { Text(text = "Got it") } }
        )
    } else if (state.showOutOfLeagueDialog && state.leagueData != null && !outOfLeagueDismissed) {
        AlertDialog(
            onDismissRequest = { outOfLeagueDismissed = true },
            title = { Text(text = "Out of league") },
            text = { Text(text = "You are not in a league right now. Earn XP to join one.") },
            confirmButton = { Button(onClick = { outOfLeagueDismissed = true }) { Text(text = "OK") } }
        )
    } else if (state.shouldShowLeagueDialog) {
        val close = { onEvent(PerformanceEvents.ShouldShowLeagueDialog(false)) }
        val movement = when {
            state.prevLeagueTier > 0 -> "You were promoted!"
            state.prevLeagueTier < 0 -> "You were demoted."
            state.didUserJustGotOutOfDivision -> "You are back in a league!"
            else -> "You are in the demotion zone."
        }
        AlertDialog(
            onDismissRequest = close,
            title = { Text(text = "League update") },
            text = {
                Text(text = "$movement Tier ${state.leagueData?.leagueTier ?: 0}, rank ${state.leagueData?.currentRank ?: "-"}.")
            },
            confirmButton = { Button(onClick = close) { Text(text = "OK") } }
        )
    }
}

/** Now, as the server writes timestamps (UTC). */
private fun todayTimestamp(): String {
    val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
    format.timeZone = TimeZone.getTimeZone("UTC")
    return format.format(Date())
}
