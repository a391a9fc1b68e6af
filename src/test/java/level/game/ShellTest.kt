/*
 * Drives the real MainActivity under Robolectric against a MockWebServer whose dispatcher acts as
 * the backend, counting requests per path and answering from volatile fields that tests change
 * mid-run. The SignedIn rule wraps the compose rule, so the server URL is set and the user saved
 * before the tested activity launches. Each wait idles the main looper before checking, and the
 * user repository is reached through a fresh PerformanceViewModel. The tests cover tabs and
 * drawer, home requests and the tasks sheet, the mini player, phone verification, refresh on
 * return with the streak widget, and opening from that widget.
 */
package level.game

import android.appwidget.AppWidgetManager
import android.os.Looper.getMainLooper
import android.widget.TextView
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDisplayed
import androidx.compose.ui.test.isNotDisplayed
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.test.core.app.ActivityScenario
import androidx.work.impl.WorkManagerImpl
import com.google.firebase.FirebaseApp
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.runBlocking
import level.game.feature_performance.presentation.PerformanceViewModel
import level.game.level_core.constants.Screens
import level.game.level_core.data.StreakWidgetReceiver
import level.game.level_core.domain.ActivityResponse
import level.game.level_core.domain.User
import level.game.level_resources.R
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
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo
import org.robolectric.shadows.util.DataSource

/** MainActivity signed in as Ana against a played backend: tabs, drawer, mini player, verification, refresh on resume. */
@RunWith(RobolectricTestRunner::class)
class ShellTest {
    /**
     * Ana starts with a phone number; the verification test removes it to bring up the sheet.
     */
    private val ana = User(uuid = "u1", name = "Ana", email = "ana@example.com", phone = "+911")
    /**
     * ConcurrentHashMap because the dispatcher runs on the server's threads while the test thread
     * reads the counts.
     */
    private val hits = ConcurrentHashMap<String, Int>()
    @Volatile private var streak = 7
    @Volatile private var signedOut = false
    /**
     * Raw body of the last OTP send request.
     */
    @Volatile private var otpSentTo = ""
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // Slashes are trimmed, so "/user/plan" is counted and matched as "user/plan".
                val path = request.requestUrl!!.encodedPath.trim('/')
                val body = request.body.readUtf8()
                hits.merge(path, 1, Int::plus)
                // First match wins, so the right-code check must come before the 401 fallback for
                // user/verify-contact; "user" gets 401 only while signedOut and otherwise falls
                // through to 404.
                return when {
                    path == "auth/otp/send" -> ok("""{"sent":true}""").also { otpSentTo = body }
                    path == "user/verify-contact" && "123456" in body -> ok("""{"uuid":"u1","name":"Ana","phone":"+912"}""")
                    path == "user/verify-contact" -> MockResponse().setResponseCode(401).setBody("""{"message":"wrong OTP"}""")
                    path == "user" && signedOut -> MockResponse().setResponseCode(401).setBody("""{"message":"not signed in"}""")
                    path == "user/plan" -> ok("""{"isPremium":${streak > 7}}""")
                    // Only the first leaderboard entry carries currentStreak.
                    path == "streak/leaderboard/daily" -> ok("""[{"currentStreak":$streak},{}]""")
                    // Echoes the path, so "quote/home" answers "Q quote/home", the text the tests
                    // wait for.
                    path.startsWith("quote/") -> ok("""{"quote":"Q $path"}""")
                    // One task, "Calm", which the tasks-sheet test opens.
                    path == "today" -> ok("""{"tasks":[{"title":"Calm","activityId":"5","categoryId":2}]}""")
                    else -> MockResponse().setResponseCode(404)
                }
            }
        }
    }

    private fun ok(body: String) = MockResponse().setBody(body)

    // A new process's WorkManager from the app's own configuration (Robolectric keeps the last test's one).
    private val signIn = SignedIn(server, ana) { app -> WorkManagerImpl.setDelegate(WorkManagerImpl(app, app.workManagerConfiguration)) }
    private val rule = createAndroidComposeRule<MainActivity>()

    /**
     * signIn is the outer rule: its before runs ahead of the activity launch, and its after runs
     * once the compose rule is done.
     */
    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(signIn).around(rule)

    /**
     * Clears Firebase's static instances so the next test's application can initialize it again.
     */
    @After
    fun tearDown() = FirebaseApp.clearInstancesForTest()

    /**
     * A throwaway ViewModelStore makes a new PerformanceViewModel on every call, used only to
     * reach its userDataRepository.
     */
    private fun users(a: MainActivity = rule.activity) = ViewModelProvider(
        ViewModelStore(), a.defaultViewModelProviderFactory, a.defaultViewModelCreationExtras
    )[PerformanceViewModel::class.java].userDataRepository

    /**
     * Each poll idles the main looper so posted work runs before the condition is checked, failing
     * after 5 seconds.
     */
    private fun await(condition: () -> Boolean) = rule.waitUntil(5_000) { shadowOf(getMainLooper()).idle(); condition() }
    /**
     * True when at least one node matches; unlike onNode it does not fail on several.
     */
    private fun shows(m: SemanticsMatcher) = rule.onAllNodes(m).fetchSemanticsNodes().isNotEmpty()
    private fun awaitText(text: String) = await { shows(hasText(text)) }
    /**
     * Selectable tells a bottom tab apart from other text with the same name.
     */
    private fun tab(name: String) = hasText(name) and isSelectable()
    private fun stack() = rule.activity.navController.currentBackStack.value.size
    /**
     * Counts log lines on tag Navigation that start with "Current route".
     */
    private fun routesLogged() = ShadowLog.getLogsForTag("Navigation").count { it.msg.startsWith("Current route") }

    @Test
    fun tabsDrawerAndHiddenBar() {
        await { shows(tab("Today") and isSelected()) }
        // Ending on Today returns the shell to the tab it started on.
        for (name in listOf("Mind", "Body", "Sleep", "Insights", "Today")) {
            val routesLogged = routesLogged()
            rule.onNode(tab(name)).performClick()
            await { shows(tab(name) and isSelected()) }
            // one destination listener, however often the root screen recomposed
            assertEquals(name, routesLogged + 1, routesLogged())
            // Tapping the already selected tab must leave the back stack size unchanged.
            val size = stack()
            rule.onNode(tab(name)).performClick()
            rule.waitForIdle()
            assertEquals(name, size, stack())
        }
        rule.onNodeWithText("Menu").performClick()
        await { rule.onNodeWithText("Ana").isDisplayed() }
        rule.onNodeWithText("My Account").performClick()
        awaitText("Edit profile")
        // My Account hides the bottom bar, and the drawer is closed.
        await { !shows(tab("Today")) && rule.onNodeWithText("Ana").isNotDisplayed() }
        rule.onNodeWithContentDescription("Back").performClick()
        awaitText("Menu")
        rule.onNodeWithText("Menu").performClick()
        await { rule.onNodeWithText("Ana").isDisplayed() }
        rule.onNodeWithContentDescription("Close").performClick()
        await { rule.onNodeWithText("Ana").isNotDisplayed() }
        rule.onNodeWithText("Menu").performClick()
        rule.onNodeWithText("Terms & Conditions").performClick()
        // Terms & Conditions may match several nodes, so any one of them being displayed is
        // enough.
        await { rule.onAllNodesWithText("Terms & Conditions").run { (0 until fetchSemanticsNodes().size).any { get(it).isDisplayed() } } }
        assertTrue(rule.onNodeWithText("Ana").isNotDisplayed())
    }

    @Test
    fun homeFetchesUserPlanAndQuotes_tasksSheetOpensATask() {
        awaitText("Q quote/home")
        // Both the user and the plan endpoints must have been requested at least once.
        await { hits.keys.containsAll(listOf("user", "user/plan")) }
        rule.onNode(tab("Sleep")).performClick()
        // Switching to Sleep fetches its own quote path.
        awaitText("Q quote/sleep")
        rule.onNode(tab("Today")).performClick()
        awaitText("All tasks")
        rule.onNodeWithText("All tasks").performClick()
        awaitText("Today's tasks")
        // "Calm" comes from the today response; its task opens the meditation player.
        rule.onNodeWithText("Calm").performClick()
        await { rule.activity.navController.currentDestination!!.hasRoute<Screens.MeditationPlayer>() }
        await { !shows(hasText("Today's tasks")) }
    }

    @Test
    fun miniPlayerShowsTrackAndPauses() {
        val player = rule.activity.levelPlayerListener
        val url = server.url("/rain.mp3").toString()
        // Registers the URL with a 120,000 ms duration so Robolectric's shadow player can prepare
        // it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), MediaInfo(120_000, -1))
        rule.runOnUiThread {
            player.play(ActivityResponse(id = 7, name = "Rain", activityUrl = url, timeInSeconds = 120))
            // Seeking to 30,000 of 120,000 ms gives the 0.25 progress checked below.
            player.seekTo(30_000)
        }
        awaitText("Rain")
        rule.onNode(hasProgressBarRangeInfo(ProgressBarRangeInfo(0.25f, 0f..1f))).assertExists()
        rule.onNodeWithContentDescription("Pause").performClick()
        // After Pause, the listener's playback state stops playing and the button becomes Play.
        await { !player.playback.value.isPlaying }
        rule.onNodeWithContentDescription("Play").assertExists()
    }

    @Test
    fun verificationSheetSendsOtpRefusesWrongCodeAcceptsRight() {
        awaitText("Menu")
        // Dropping the phone from the stored user brings up the verification sheet.
        runBlocking { users().saveUser(ana.copy(phone = null)) }
        awaitText("Enter Phone Number")
        // onNode needs exactly one text field on screen.
        rule.onNode(hasSetTextAction()).performTextInput("+912")
        rule.onNodeWithText("Send OTP").performClick()
        awaitText("Enter the 6 digit OTP code")
        // The send body must carry the number as a JSON string.
        assertTrue(otpSentTo, "\"+912\"" in otpSentTo)
        rule.onNodeWithText("Resend OTP in", substring = true).assertExists()
        // Any code without 123456 gets the 401 with message "wrong OTP", which the sheet shows.
        rule.onNode(hasSetTextAction()).performTextInput("000000")
        rule.onNodeWithText("Verify").performClick()
        awaitText("wrong OTP")
        // Cleared first because text input appends to what the field holds.
        rule.onNode(hasSetTextAction()).performTextClearance()
        rule.onNode(hasSetTextAction()).performTextInput("123456")
        rule.onNodeWithText("Verify").performClick()
        await { !shows(hasText("Enter the 6 digit OTP code")) }
        // The right code stores the phone from the verify response.
        assertEquals("+912", users().currentUser().phone)
        // Exactly one page event is logged for the sheet across all its steps.
        assertEquals(1, ShadowLog.getLogsForTag("EventHelper").count { "Page Name=Phone Verification" in it.msg })
    }

    private val widgets get() = shadowOf(AppWidgetManager.getInstance(rule.activity))
    /**
     * A missing text view gives the text "null", which never matches a streak.
     */
    private fun widgetText(id: Int) = widgets.getViewFor(id).findViewById<TextView>(R.id.streak_widget_text)?.text.toString()

    /** Places a streak widget once MainActivity shows; its worker fills it in. */
    private fun placeWidget(): Int {
        awaitText("Menu")
        val id = widgets.createWidget(StreakWidgetReceiver::class.java, R.layout.streak_widget)
        // Streak 7 from the server shows as "7 day streak" once the worker has run.
        await { widgetText(id) == "7 day streak" }
        return id
    }

    @Test
    fun returningToTheAppRefreshesOnceAndSignsOutAnUnknownUser() {
        val id = placeWidget()
        val app = rule.activity.application as LevelApplication
        // Going to STARTED and back only pauses and resumes the activity.
        val resume = {
            rule.activityRule.scenario.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
        }
        // Going down to CREATED also stops the activity before it resumes.
        val leaveAndReturn = {
            rule.activityRule.scenario.moveToState(Lifecycle.State.CREATED).moveToState(Lifecycle.State.RESUMED)
        }
        // Raises the served streak to 9, which also makes the plan premium.
        streak = 9
        val checks = hits["user"] ?: 0
        leaveAndReturn()
        // Returning must refresh the widget and the premium flag and ask for the user again.
        await { widgetText(id) == "9 day streak" && app.levelContext.isCurrentUserPremium.value && (hits["user"] ?: 0) > checks }
        assertFalse(app.levelContext.shouldRefreshActivitiesData.value)
        val done = hits.toMap()
        // A pause and resume alone must send no request; counts are compared after a short wait.
        resume()
        Thread.sleep(500)
        rule.waitForIdle()
        assertEquals(done, hits.toMap())
        // From here "user" answers 401, so the next return signs the user out back to onboarding.
        signedOut = true
        leaveAndReturn()
        awaitText("Get started")
        assertFalse(users().isLoggedIn())
    }

    @Test
    fun widgetTapOpensMainActivityWithoutASplashVisit() {
        val id = placeWidget()
        // Counts Today page events whose source is the splash.
        val splashVisits = { ShadowLog.getLogsForTag("EventHelper").count { "Page Name=Today, Source=Splash" in it.msg } }
        // The first launch passed through the splash once.
        assertEquals(1, splashVisits())
        widgets.getViewFor(id).performClick()
        // The click's intent is read from the shadow application's started activities.
        val tap = shadowOf(rule.activity.application).nextStartedActivity
        assertEquals(MainActivity::class.java.name to listOf("streak"),
            tap.component!!.className to tap.getStringArrayExtra("widget")!!.toList())
        // Launches a second MainActivity from the widget intent; use closes it afterwards.
        ActivityScenario.launch<MainActivity>(tap).use { scenario ->
            scenario.onActivity { opened ->
                await { opened.navController.currentDestination?.hasRoute<Screens.OldOnboarding>() == true }
            }
        }
        // Still one: the widget launch opened no splash.
        assertEquals(1, splashVisits())
    }
}
