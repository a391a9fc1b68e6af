/*
 * Tests Insights signed in as user u1 against a MockWebServer that serves XP, daily streak and
 * league fixtures and records the JWT payload and body of appreciate and freeze calls. Every
 * request path is counted in hits before the failing switch turns answers into 500s, so failed
 * calls still count. One test drives the tab through the UI; the rest create fresh
 * PerformanceViewModels and send PerformanceEvents. Each check idles the main looper until the
 * state or the request counts show the expected result.
 */
package level.game.feature_performance

import android.os.Looper.getMainLooper
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.google.firebase.FirebaseApp
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import level.game.SignedIn
import level.game.LevelApplication
import level.game.MainActivity
import level.game.feature_performance.events.PerformanceEvents
import level.game.feature_performance.presentation.PerformanceViewModel
import level.game.level_core.domain.User
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.RobolectricTestRunner

/** Insights signed in as Ana (u1) against a played backend: the screen, then PerformanceViewModel's rules. */
@RunWith(RobolectricTestRunner::class)
class InsightsTest {
    private val hits = ConcurrentHashMap<String, Int>()
    @Volatile private var failing = false
    @Volatile private var sent = ""
    @Volatile private var league = league(1, 2, 3)
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // encodedPath leaves out any query string, so keys are plain paths such as league
                // or streak/freeze.
                val path = request.requestUrl!!.encodedPath.trim('/')
                hits.merge(path, 1, Int::plus)
                val body = when (path) {
                    "xp/leaderboard" -> XP
                    "streak/leaderboard/daily" -> STREAK
                    "league" -> league
                    "league/appreciate", "streak/freeze" -> "{}".also {
                        // Keeps the second, payload segment of the bearer JWT, decoded, followed
                        // by the body, so tests can check both what was sent and for whom.
                        val jwt = request.getHeader("Authorization")!!.split('.')[1]
                        sent = String(Base64.getUrlDecoder().decode(jwt)) + request.body.readUtf8()
                    }
                    else -> return MockResponse().setResponseCode(404)
                }
                // Applied after counting and after sent is written, so a failing call is still
                // recorded.
                return if (failing) MockResponse().setResponseCode(500) else MockResponse().setBody(body)
            }
        }
    }

    /** Signs Ana in through the app's own UserDataRepository before the tested MainActivity starts. */
    private val signIn = SignedIn(server, User(uuid = "u1", name = "Ana", email = "ana@example.com", phone = "+911234567890"))
    private val rule = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(signIn).around(rule)

    @After
    fun tearDown() = FirebaseApp.clearInstancesForTest()

    /** A new view model from the app's Hilt graph, as the screens get it. */
    private fun vm(a: MainActivity = rule.activity) =
        ViewModelProvider(ViewModelStore(), a.defaultViewModelProviderFactory, a.defaultViewModelCreationExtras)[PerformanceViewModel::class.java]

    private val PerformanceViewModel.s get() = performanceState.value
    /**
     * Idles the main looper before each check so posted work runs, and fails after 5 s.
     */
    private fun await(condition: () -> Boolean) = rule.waitUntil(5_000) { shadowOf(getMainLooper()).idle(); condition() }

    private fun shows(text: String, substring: Boolean = false) = rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    /**
     * Waits for the text, then clicks the first node showing it, as a label can appear more than
     * once.
     */
    private fun tap(text: String) = await { shows(text) }.also { rule.onAllNodesWithText(text).onFirst().performClick() }

    /** Opens the tab: the user's streak loads, a first visit's league dialog names the league (no tier stored yet). */
    private fun openInsights() {
        tap("Insights")
        // The screen shows the daily response's own currentStreak and currentRank fields, both 99.
        await { shows("Streak 99, rank 99 ·", true) }
        tap("OK")
        await { shows("You are in the Gold league.") }
        tap("OK")
    }

    @Test
    fun insightsTabShowsTheUsersStreakAndTheXpLeaderboard() {
        openInsights()
        // The XP list starts on the weekly data, with u2 first at 90.
        await { shows("1. Bea · 90 XP") }
    }

    @Test
    fun streakChosenShowsBestStreaksOverallAndStaysAfterLeaving() {
        openInsights()
        tap("Streak")
        tap("Monthly")
        await { shows("1. Ana · 12 days") }
        tap("Today")
        tap("Insights")
        // Reopening fetches the daily streak list a second time, yet the Streak choice and the
        // all-time best of 12 remain shown.
        await { hits["streak/leaderboard/daily"] == 2 && shows("1. Ana · 12 days") }
    }

    @Test
    fun xpLeaderboardWeeklyThenMonthlyThenFromCache() {
        val vm = vm()
        vm.onEvent(PerformanceEvents.LoadXPLeaderboard)
        // The first load gives the weekly list; userHighestStreak 7 comes from u1's monthly entry.
        await { vm.s.userLeaderboardData.isNotEmpty() }
        assertEquals(listOf("Bea" to 90, "Ana" to 40), vm.s.userLeaderboardData.map { it.name to it.streak })
        assertEquals(7, vm.s.userHighestStreak)
        vm.onEvent(PerformanceEvents.LeaderboardTabChange(1))
        // Tab 1 switches to the monthly list from the same response, with no new request.
        assertEquals(listOf("Ana" to 300, "Bea" to 200), vm.s.userLeaderboardData.map { it.name to it.streak })
        vm.onEvent(PerformanceEvents.LoadXPLeaderboard)
        vm.onEvent(PerformanceEvents.LeaderboardTypeChange("XP"))
        await { !vm.s.showLoading }
        // A second load and a switch back to XP are served from the cached response: one request
        // in all, with the list still on the monthly tab and u1 first.
        assertEquals(1, hits["xp/leaderboard"])
        assertEquals("Ana", vm.s.userLeaderboardData[0].name)
    }

    @Test
    fun streakLeaderboardFindsTheUserByUuid() {
        val vm = vm()
        vm.onEvent(PerformanceEvents.LeaderboardTabChange(1))
        vm.onEvent(PerformanceEvents.LeaderboardTypeChange("Streak"))
        await { vm.s.denSet == "Streak Leaderboard" }
        // the tab goes back to the first, with its list
        // current streak and rank from the daily list, highest streak and its rank from the all-time list
        assertEquals(listOf(4, 2, 12, 1), vm.s.run { listOf(currentStreak, currentRank, userHighestStreak, currentHighestStreakRank) })
        // Tab 0 shows the daily list with u2 first at streak 9; tab 1 shows the all-time list with
        // u1 first at 12.
        assertEquals(0 to "Bea", vm.s.leaderboardTab to vm.s.userLeaderboardData[0].name)
        vm.onEvent(PerformanceEvents.LeaderboardTabChange(1))
        assertEquals("Ana", vm.s.userLeaderboardData[0].name)
    }

    @Test
    fun leagueZonesDialogsAndStoredFiguresOverLoads_introStaysSeen() {
        val vm = vm()
        val prefs = (rule.activity.application as LevelApplication).dataPreferencesManager
        // dialog, tier change, then the previous rank, movement and tier shown, out of league, back in league;
        // then what is stored: tier, status, rank, movement, out of league
        fun load(id: Int, tier: Int, rank: Int): String {
            // Each call swaps the served league and loads it through the same view model and
            // preferences, so each result depends on the calls before it.
            league = league(id, tier, rank)
            vm.onEvent(PerformanceEvents.LoadLeagueData)
            await { !vm.s.showLoading }
            return vm.s.run {
                "$shouldShowLeagueDialog $prevLeagueTier $lastLeagueRank $lastShownLeagueRank $lastThenShownLeagueTier " +
                    "$showOutOfLeagueDialog $didUserJustGotOutOfDivision"
            } + prefs.run { " | $lastLeagueTier $lastLeagueStatus $lastLeagueRank $lastShownLeagueRank $isOutOfLeague" }
        }
        // Zones come from promotionCount 1 and demotionCount 2 among five members: rank 1 is
        // Promotion, 3 is Safe and 5 is Demotion. Stored movement is the new rank minus the stored
        // one: 3 to 5 stores 2, and 5 to 1 stores -4.
        assertEquals("true 2 0 0 0 false false | 2 Safe 3 0 false", load(1, 2, 3))
        assertEquals("true 0 3 0 2 false false | 2 Demotion 5 2 false", load(1, 2, 5))
        assertEquals("false 0 5 2 2 false false | 2 Promotion 1 -4 false", load(1, 2, 1))
        // id 0 with tier 0 counts as out of league: the out-of-league dialog shows and the stored
        // flag turns true.
        assertEquals("true -2 1 -4 2 true false | 2 Promotion 0 -1 true", load(0, 0, 0))
        assertEquals("true 0 0 -1 2 false true | 2 Promotion 1 -1 false", load(1, 2, 1))

        assertFalse(vm.s.leagueIntroShown)
        vm.onEvent(PerformanceEvents.LeagueIntroSeen)
        // A new view model reads the seen intro back as true, so the flag outlives the instance.
        assertTrue(vm().s.leagueIntroShown)
    }

    @Test
    fun applauseTogglesFlagAndCount_successOnlyWhenApplauded() {
        val vm = vm()
        vm.onEvent(PerformanceEvents.LoadLeagueData)
        await { !vm.s.showLoading }
        // Re-reads u2's entry from the current state on every check.
        val bea = { vm.s.leagueData!!.data!!.first { it.userId == "u2" } }
        var successes = 0
        vm.onEvent(PerformanceEvents.AppraiseClicked("u2") { successes++ })
        await { bea().isApplauded }
        // The first tap applauds u2: applause goes from 5 to 6, the success callback runs once and
        // the body names u2.
        assertEquals(6 to 1, bea().applause to successes)
        assertTrue(sent.contains("\"given_to\":\"u2\""))
        vm.onEvent(PerformanceEvents.AppraiseClicked("u2") { successes++ })
        await { !bea().isApplauded }
        // The second tap takes the applause back to 5 without calling the callback.
        assertEquals(5 to 1, bea().applause to successes)
    }

    @Test
    fun freezeSendsTheDayAndReloadsOnlyOnSuccess() {
        val vm = vm()
        var reloads = 0
        vm.onEvent(PerformanceEvents.FreezeStreak("2026-12-15T10:00:00.000Z") { reloads++ })
        await { reloads == 1 }
        // The ISO timestamp goes out as a one-element dates list in day/month/year form; success
        // calls the reload callback once and clears loading.
        assertTrue(sent.endsWith("""{"dates":["15/12/2026"]}"""))
        assertFalse(vm.s.showLoading)
        failing = true
        vm.onEvent(PerformanceEvents.FreezeStreak("2026-12-15T10:00:00.000Z") { reloads++ })
        await { hits["streak/freeze"] == 2 && !vm.s.showLoading }
        // With failing set, the second freeze reaches the server but the reload callback isn't
        // called again.
        assertEquals(1, reloads)
    }

    @Test
    fun httpErrorClearsLoadingAndKeepsEarlierLists() {
        val vm = vm()
        vm.onEvent(PerformanceEvents.LoadXPLeaderboard)
        vm.onEvent(PerformanceEvents.LoadLeagueData)
        await { !vm.s.showLoading && vm.s.userLeaderboardData.isNotEmpty() && vm.s.leagueData != null }
        // State before the failing calls, used to check that errors don't clear earlier data.
        val before = vm.s
        failing = true
        vm.onEvent(PerformanceEvents.LoadLeagueData)
        await { !vm.s.showLoading }
        vm.onEvent(PerformanceEvents.LeaderboardTypeChange("Streak"))
        await { !vm.s.showLoading }
        // Two league requests reached the server. The failed one left the league data, the list
        // and the stored rank of 3 from the first load unchanged.
        assertEquals(2, hits["league"])
        assertEquals(before.leagueData, vm.s.leagueData)
        assertEquals(before.userLeaderboardData, vm.s.userLeaderboardData)
        assertEquals(3, (rule.activity.application as LevelApplication).dataPreferencesManager.lastLeagueRank)
    }
}

/**
 * XP fixture: weekly u2 at 90 and u1 at 40; monthly u1 at 300 with highest streak 7, and u2 at
 * 200.
 */
private const val XP = """{"weeklyLeaderBoardData":[{"name":"Bea","uuid":"u2","xpThisWeek":90,"rank":1},
{"name":"Ana","uuid":"u1","xpThisWeek":40,"rank":2}],"monthlyLeaderboard":[{"name":"Ana","uuid":"u1","xpThisMonth":300,
"rank":1,"userHighestStreak":7},{"name":"Bea","uuid":"u2","xpThisMonth":200,"rank":2}]}"""
/**
 * Streak fixture: a daily entry whose own current fields are all 99 and whose list puts u1 at
 * streak 4, rank 2. It is followed by an all-time entry where u1 has 12 at rank 1. The view model
 * finds u1 by uuid in these lists, while the screen's header shows the 99 fields.
 */
private const val STREAK = """[{"streakLeaderboard":[{"name":"Bea","uuid":"u2","streak":9,"rank":1},{"name":"Ana","uuid":"u1",
"streak":4,"rank":2}],"currentStreak":99,"currentRank":99,"currentHighestStreak":99,"currentHighestStreakRank":99},
{"allTimeData":{"streakLeaderboard":[{"name":"Ana","uuid":"u1","highestStreak":12,"rank":1},{"name":"Bea","uuid":"u2","rank":2}]}}]"""

/** Five members, one promoted and two demoted; [rank] is Ana's. */
private fun league(id: Int, tier: Int, rank: Int) = """{"id":$id,"leagueTier":$tier,"leagueName":"Gold","currentRank":$rank,"promotionCount":1,
"demotionCount":2,"data":[{"userId":"u1"},{"userId":"u2","applause":5},{"userId":"u3"},{"userId":"u4"},{"userId":"u5"}]}"""
