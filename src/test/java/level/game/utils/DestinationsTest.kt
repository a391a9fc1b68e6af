/*
 * Launches MainActivity signed in through the SignedIn rule, which wraps the compose rule, against
 * a dispatcher that answers by path with the slashes trimmed. The premium and iaps fields are
 * volatile because the server thread reads them while the test thread changes them mid-test. The
 * first test checks Today's tasks, which offer card is picked and that a task opens its workout.
 * The second test navigates to each nested class of Screens except the splash, and checks that the
 * destination resumes.
 */
package level.game.utils

import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.NavDestination.Companion.hierarchy
import com.google.firebase.FirebaseApp
import kotlinx.coroutines.runBlocking
import level.game.SignedIn
import level.game.MainActivity
import level.game.level_core.constants.Screens
import level.game.level_core.domain.User
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** MainActivity signed in as Ana against a played backend: Today, then every route of the app's graph. */
@RunWith(RobolectricTestRunner::class)
class DestinationsTest {
    @Volatile private var premium = false
    @Volatile private var iaps = """[{"iapId":2,"title":"Body course"},{"iapId":0,"title":"Premium"},
        {"iapId":1,"title":"Sleep course","purchased":true},{"iapId":3,"title":"Diary course"}]"""
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            // Trimming slashes makes "/user" and "/user/" both match "user", while the query stays
            // part of the key, so "activities?category=1" gets its own answer.
            override fun dispatch(request: RecordedRequest) = when (request.path!!.trim('/')) {
                "user" -> """{"uuid":"u1","name":"Ana"}"""
                "user/plan" -> """{"isPremium":$premium}"""
                "today" -> """{"iaps":$iaps,"tasks":[{"title":"Breathe in","isCompleted":true},
                    {"title":"Stretch","activityId":"7","category":"Body","categoryId":1}]}"""
                "activities" -> """[{"id":5,"name":"Calm breath","categoryId":4}]"""
                "activities?category=1" -> """[{"id":6,"name":"Push-ups","categoryId":1}]"""
                "activities/7" -> """{"id":7,"name":"Stretch well","coachName":"Ravi","categoryId":1}"""
                else -> null
            }?.let { MockResponse().setBody(it) } ?: MockResponse().setResponseCode(404)
        }
    }

    private val signIn = SignedIn(server, User(uuid = "u1", name = "Ana"))
    private val rule = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(signIn).around(rule)

    @After
    fun tearDown() = FirebaseApp.clearInstancesForTest()

    /**
     * Matches substrings, so a partial label such as "Today's tasks" matches the full line.
     */
    private fun shown(text: String) = rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    private fun await(text: String) = rule.waitUntil(10_000) { shown(text) }

    @Test
    fun todayShowsTasksAndTheUsersIapCard_aTaskOpensItsWorkout() {
        // Only the first of the two tasks has isCompleted set, giving 1 of 2.
        await("Today's tasks: 1 of 2 done")
        assertTrue(shown("✓ Breathe in") && shown("• Stretch") && shown("Calm breath"))
        // not premium: the card with id 0, not the first
        assertTrue(shown("Premium: $UNPAID_NOTE"))
        premium = true
        // premium: the purchased card (Home's own plan fetch may land after this one, so ask until it shows)
        rule.waitUntil(10_000) { runBlocking { rule.activity.getPlan() }; shown("Sleep course: purchased") }
        // With an empty list, the reload must remove every offer card.
        iaps = "[]"
        rule.onNodeWithText("Reload offers").performClick()
        rule.waitUntil(10_000) { !shown("Sleep course") }
        assertTrue(!shown("course:") && !shown("Premium:"))

        // The Stretch task has activityId 7, which the server answers with the details that carry
        // the coach line.
        rule.onNodeWithText("• Stretch").performClick()
        await("With Ravi")
        assertTrue(shown("Stretch well"))
    }

    @Test
    fun everyRouteOpensItsScreen_bodySleepAndDiaryAtTheirMainScreens() {
        await("Today's tasks")
        val nav = rule.activity.navController
        val opened = mutableMapOf<String, String?>()
        for (type in Screens::class.java.declaredClasses) {
            if (type == Screens.SplashScreen::class.java) continue
            // Objects are read through their INSTANCE field, and classes through a no-argument
            // constructor, so every class here must be one or the other.
            val route = runCatching { type.getField("INSTANCE").get(null) }.getOrElse { type.getConstructor().newInstance() }
            // Navigating and reading the top entry in one UI-thread block makes sure the entry
            // belongs to this navigation.
            val entry = rule.runOnUiThread {
                nav.navigate(route)
                nav.currentBackStackEntry!!
            }
            // The hierarchy is checked because a nested graph's route sits on a parent of the
            // destination actually shown.
            assertTrue(type.simpleName, entry.destination.hierarchy.any { it.hasRoute(route::class) })
            rule.waitUntil(10_000) { entry.lifecycle.currentState == Lifecycle.State.RESUMED }
            // Stores the last segment of the shown destination's qualified route; for a nested
            // graph this is its start screen, so BodyParent gives BodyMainScreenRoute.
            opened[type.simpleName] = entry.destination.route?.substringAfterLast('.')
            // The body screen fetches activities?category=1; waiting for its item lets that load
            // finish before the next route.
            if (route == Screens.BodyParent) await("Push-ups")
        }
        assertEquals("BodyMainScreenRoute", opened["BodyParent"])
        assertEquals("SleepMainScreenRoute", opened["SleepParent"])
        assertEquals("DiaryParent", opened["DiaryParent"])
    }
}
