/*
 * Runs a new user's onboarding on a launched MainActivity with an empty compose rule. System
 * properties, set before each launch, point the backend and the country lookup at a MockWebServer.
 * The dispatcher serves the country answer from a mutable field and accepts any OTP send. It
 * verifies only contact 98765 with OTP 1234, as a new user, and echoes the name request back with
 * a uuid. Tests wait on semantics matchers and click nodes that carry both the text and a click
 * action. They then check the preselected login method, the permission request and its logged
 * event, the stored user and the deferred link.
 */
package level.game.feature_onboarding

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isNotSelected
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.FirebaseApp
import level.game.LevelApplication
import level.game.MainActivity
import level.game.level_core.components.None
import level.game.level_core.components.OpenPage
import level.game.level_core.constants.Screens
import level.game.level_core.data.DataPreferencesManager
import level.game.level_core.data.UserDataRepository
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** A new user's onboarding from MainActivity; MockWebServer plays the backend and the country lookup. */
@RunWith(RobolectricTestRunner::class)
class OnboardingTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private val server = MockWebServer()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Changed by a test before it launches the activity, either to another country or to a dropped
     * connection.
     */
    private var country = json("""{"country":"IN"}""")

    private fun json(body: String) = MockResponse().setBody(body)

    @Before
    fun setUp() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // Read for every request, because the verify and name cases inspect the JSON body.
                val body = request.body.readUtf8()
                return when (request.path) {
                    "/country" -> country
                    "/auth/otp/send" -> json("""{"sent":true}""")
                    "/auth/otp/verify" -> if ("\"contact\":\"98765\"" in body && "\"otp\":\"1234\"" in body) {
                        // Any other contact or OTP gets 401, which the screen must show as the
                        // wrong-OTP message.
                        json("""{"user":{"uuid":"u1"},"isNewUser":true}""")
                    } else MockResponse().setResponseCode(401)
                    "/user/name" -> json(body.replace("{", """{"uuid":"u1","""))
                    else -> MockResponse().setResponseCode(404)
                }
            }
        }
        // Set before any launch in the test, and cleared afterwards so other tests don't inherit
        // the server address.
        System.setProperty("level.backend.url", server.url("/").toString())
        System.setProperty("level.country.url", server.url("/country").toString())
        // Granted by default, so most tests go past the notification step; the permission test
        // denies it first.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    @After
    fun tearDown() {
        server.shutdown()
        System.clearProperty("level.backend.url")
        System.clearProperty("level.country.url")
        FirebaseApp.clearInstancesForTest()
    }

    private fun waitFor(matcher: SemanticsMatcher) =
        rule.waitUntil(20_000) { rule.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

    private fun click(text: String) {
        // Waits up to 20 s for a clickable node with the text, then clicks it; a second such node
        // would make onNode fail.
        waitFor(hasText(text) and hasClickAction())
        rule.onNode(hasText(text) and hasClickAction()).performClick()
    }

    @Test
    fun newUserSignsInByPhoneToHome() {
        ActivityScenario.launch(MainActivity::class.java)
        click("Get started")
        // The default country answer, IN, must preselect phone.
        waitFor(hasText("Phone") and isSelected())
        click("Phone")
        click("Send OTP")
        // Sending with an empty number must show this prompt.
        waitFor(hasText("Please enter your phone number"))
        rule.onNodeWithText("Phone number").performTextInput("98765")
        click("Send OTP")
        waitFor(hasText("OTP sent to 98765"))
        // 1111 is refused by the dispatcher before the right code is tried.
        rule.onNodeWithText("OTP").performTextInput("1111")
        click("Continue")
        waitFor(hasText("Wrong OTP, please try again"))
        rule.onNodeWithText("Wrong OTP, please try again").performScrollTo().assertIsDisplayed()
        rule.onNodeWithText("OTP").performTextReplacement("1234")
        click("Continue")
        waitFor(hasText("What should we call you?"))
        rule.onNodeWithText("Name").performTextInput("Asha")
        click("Continue")
        waitFor(hasText("Today's tasks", substring = true))
        // A new repository over the app's preferences shows the user was persisted, with the name
        // typed during onboarding.
        val stored = UserDataRepository(DataPreferencesManager(app))
        assertTrue(stored.isLoggedIn())
        assertEquals("Asha", stored.currentUser().name)
    }

    @Test
    fun otherCountryOrFailedLookupPreselectsEmail() {
        // A US answer and a connection dropped at start must both preselect email and leave phone
        // unselected.
        for (answer in listOf(json("""{"country":"US"}"""), MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START))) {
            country = answer
            // use closes each scenario, so the second launch starts over.
            ActivityScenario.launch(MainActivity::class.java).use {
                click("Get started")
                waitFor(hasText("Email") and isSelected())
                rule.onNode(hasText("Phone") and isNotSelected()).assertExists()
            }
        }
    }

    @Test
    fun getStartedAsksForNotificationsAndEitherAnswerReachesLoginOptions() {
        // Denied first, so Get started has to ask; the shadow records the request instead of
        // showing a dialog.
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
        for ((answer, status) in listOf(PackageManager.PERMISSION_GRANTED to "Allow", PackageManager.PERMISSION_DENIED to "Deny")) {
            ActivityScenario.launch(MainActivity::class.java).use { scenario ->
                click("Get started")
                scenario.onActivity {
                    val asked = shadowOf(it).lastRequestedPermission
                    assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), asked.requestedPermissions.toList())
                    // Passes the chosen answer back directly, as a real permission dialog would.
                    it.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(answer))
                }
                waitFor(hasText("Sign in"))
                val event = "Onb Intro 1 {Permission=Notification, Status=$status}"
                // The expected event carries Allow or Deny, and it also serves as the failure
                // message.
                assertTrue(event, ShadowLog.getLogsForTag("EventHelper").any { it.msg == event })
            }
        }
    }

    @Test
    fun continueOpensStoredDeferredPageAndClearsIt() {
        val levelContext = (app as LevelApplication).levelContext
        // A stored deferred OpenPage link: finishing sign-up must open the mind main screen and
        // reset the link to None.
        levelContext.deferredDeeplinkType = OpenPage("x_2")
        lateinit var activity: MainActivity
        ActivityScenario.launch(MainActivity::class.java).onActivity { activity = it }
        click("Get started")
        click("Phone")
        rule.onNodeWithText("Phone number").performTextInput("98765")
        click("Send OTP")
        waitFor(hasText("OTP sent to 98765"))
        rule.onNodeWithText("OTP").performTextInput("1234")
        click("Continue")
        waitFor(hasText("What should we call you?"))
        rule.onNodeWithText("Name").performTextInput("Asha")
        click("Continue")
        // waitForIdle inside the condition lets navigation settle before each read of the current
        // destination.
        rule.waitUntil(20_000) { rule.waitForIdle(); activity.navController.currentDestination?.hasRoute<Screens.MindMainScreen>() == true }
        assertTrue(levelContext.deferredDeeplinkType is None)
    }
}
