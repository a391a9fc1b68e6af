/*
 * Checks where MainActivity goes after the splash, given whether a user is saved, the network
 * state and the launching intent. The intents cover the main action, no action, launcher
 * shortcuts, series reminders and dynamic-link extras. The server answers only /user, with the
 * test user as JSON. start optionally saves the user into the repository held by the app's
 * JwtBuilder and then launches, waitAt idles Compose while polling the current destination, and
 * logged counts EventHelper log lines. linkOpens runs FirebaseDynamicLinkNavigator directly from
 * Hall of Fame, so link-to-route rules are checked without a relaunch.
 */
package level.game.utils

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.NavHostController
import androidx.navigation.toRoute
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer
import com.google.firebase.FirebaseApp
import com.google.firebase.dynamiclinks.internal.DynamicLinkData
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.Serializable
import level.game.LevelApplication
import level.game.MainActivity
import level.game.level_core.components.ShareableLink
import level.game.level_core.constants.Screens
import level.game.level_core.data.JwtBuilder
import level.game.level_core.data.UserDataRepository
import level.game.level_core.domain.User
import level.game.level_core.extensions.safeNavigate
import level.game.level_core.firebase.FirebaseDynamicLinkNavigator
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.xmlpull.v1.XmlPullParser

/** A route the graph does not hold. */
@Serializable
internal object Nowhere

/** Where MainActivity goes after the splash for its stored user, network and launching intent. */
@RunWith(RobolectricTestRunner::class)
class StartRoutingTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<LevelApplication>()
    private val user = User(uuid = "u1", name = "Ana", email = "ana@example.com", phone = "+911234567890")
    private val server = MockWebServer()
    /**
     * Null until start runs, so tearDown closes a scenario only when one was launched.
     */
    private var scenario: ActivityScenario<MainActivity>? = null
    private lateinit var activity: MainActivity
    /**
     * Valid only after start has set activity from onActivity.
     */
    private val nav: NavHostController get() = activity.navController

    @Before
    fun setUp() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                if (request.path == "/user") MockResponse().setBody(Gson().toJson(user)) else MockResponse().setResponseCode(404)
        }
        System.setProperty("level.backend.url", server.url("/").toString())
    }

    @After
    fun tearDown() {
        scenario?.close()
        System.clearProperty("level.backend.url")
        server.shutdown()
        FirebaseApp.clearInstancesForTest()
    }

    /** Signs [user] in through the app's UserDataRepository when [signedIn], then starts MainActivity with [intent]. */
    private fun start(signedIn: Boolean, intent: Intent = Intent(Intent.ACTION_MAIN)) {
        if (signedIn) {
            // Reflection reaches the repository instance the app's JwtBuilder reads, so the
            // launched activity sees a signed-in user.
            val users = JwtBuilder::class.java.getDeclaredField("userDataRepository")
                .apply { isAccessible = true }.get(app.jwtBuilder) as UserDataRepository
            runBlocking { users.saveUser(user) }
        }
        // setClass keeps the given intent's action and extras while targeting MainActivity.
        scenario = ActivityScenario.launch<MainActivity>(intent.setClass(app, MainActivity::class.java))
            .onActivity { activity = it }
    }

    private inline fun <reified T : Any> waitAt() =
        rule.waitUntil(10_000) { rule.waitForIdle(); nav.currentDestination?.hasRoute<T>() == true }

    private fun shows(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /**
     * Counts the messages logged under the EventHelper tag that start with the event name, so a
     * repeat shows up as a count above one.
     */
    private fun logged(event: String) = ShadowLog.getLogsForTag("EventHelper").count { it.msg.startsWith(event) }

    /**
     * A reminder carries its fields as string extras; activityId "12" is expected to open
     * MeditationPlayer("12").
     */
    private fun reminder(activityId: String) = Intent(Intent.ACTION_MAIN).putExtra("is_series_reminder", "1")
        .putExtra("series_reminder_activityId", activityId).putExtra("series_reminder_seriesId", "0")
        .putExtra("series_reminder_activityType", "2")

    /**
     * Serialises DynamicLinkData into the extra Firebase reads, and the query parameters ride on
     * the deep-link URL.
     */
    private fun link(query: String, url: String = "https://level.game/?$query") = Intent().putExtra(
        "com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA",
        SafeParcelableSerializer.serializeToBytes(
            DynamicLinkData("https://level.page.link/x", url, 0, 0L, Bundle(), null)
        )
    )

    /** From Hall of Fame, FirebaseDynamicLinkNavigator's rules for a signed-in user take [query] to [expected]. */
    private inline fun <reified T : Any> linkOpens(query: String, expected: T) {
        // Each check starts from Hall of Fame, so a link that should be ignored shows up as
        // staying on HallOfFameParent.
        nav.navigate(Screens.HallOfFameParent)
        runBlocking {
            FirebaseDynamicLinkNavigator().navigate(
                eventHelper = activity.eventHelper,
                callDeeplinkAnalysis = {}, intent = link(query), navController = nav,
                noDynamicLinkPresent = { fail(query) }, isCurrentUserPremium = false, isLoggedIn = true
            )
        }
        rule.waitForIdle()
        val entry = nav.currentBackStackEntry!!
        assertTrue("$query: ${entry.destination.route}", entry.destination.hasRoute<T>())
        // toRoute decodes the entry's arguments, so the whole route object, arguments included, is
        // compared.
        assertEquals(query, expected, entry.toRoute<T>())
    }

    @Test
    fun offlineShowsServerFailureAndRetryOpensTheSplash() {
        // No active network makes the start path show its server-failure screen with a Retry
        // button.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        start(signedIn = false)
        rule.waitUntil(10_000) { shows("Retry") }
        // The clock is stopped so that, 100 ms after Retry, the splash can be seen before it moves
        // on.
        rule.mainClock.autoAdvance = false
        rule.onNodeWithText("Retry").performClick()
        rule.mainClock.advanceTimeBy(100)
        assertTrue(shows("Level"))
        assertTrue(nav.currentDestination!!.hasRoute<Screens.SplashScreen>())
    }

    @Test
    fun signedInMainLaunchOpensHome() {
        start(signedIn = true)
        waitAt<Screens.HomeScreen>()
        rule.waitUntil(5_000) { shows("Today") }
    }

    @Test
    fun signedInLaunchWithoutActionOpensOldOnboarding() {
        // An intent without an action leads a signed-in user to OldOnboarding instead of Home.
        start(signedIn = true, intent = Intent())
        waitAt<Screens.OldOnboarding>()
        rule.waitUntil(5_000) { shows("Welcome back") }
        rule.onNodeWithText("Continue").performClick()
        waitAt<Screens.HomeScreen>()
        // Continue replaces onboarding, so it is no longer anywhere on the back stack.
        assertTrue(nav.currentBackStack.value.none { it.destination.hasRoute<Screens.OldOnboarding>() })
    }

    @Test
    fun shortcutOpensItsScreenAndBackSkipsTheSplash() {
        start(signedIn = true, intent = Intent("ShortcutMind"))
        waitAt<Screens.MindMainScreen>()
        activity.onBackPressedDispatcher.onBackPressed()
        // Back from the shortcut's screen finishes the activity, so the splash is not on the back
        // stack below it.
        assertTrue("back leaves the app", activity.isFinishing)
    }

    @Test
    fun launcherShortcutsNameTheirActionsAndTheDiaryOpensOnce() {
        val info = app.packageManager.getActivityInfo(ComponentName(app, MainActivity::class.java), PackageManager.GET_META_DATA)
        val xml = app.resources.getXml(info.metaData.getInt("android.app.shortcuts"))
        // Walks the shortcuts XML named in MainActivity's meta-data up to END_DOCUMENT and
        // collects the android:action of each intent tag, in order.
        val actions = generateSequence { xml.next().takeIf { it != XmlPullParser.END_DOCUMENT } }
            .filter { it == XmlPullParser.START_TAG && xml.name == "intent" }
            .map { xml.getAttributeValue("http://schemas.android.com/apk/res/android", "action") }.toList()
        assertEquals(listOf("ShortcutMind", "ShortcutBody", "ShortcutSleep", "ShortcutDiary", "ShortcutBreathwork"), actions)
        start(signedIn = true, intent = Intent("ShortcutDiary"))
        // Diary screens are nested under the DiaryParent graph, so the check looks up the
        // hierarchy.
        rule.waitUntil(10_000) { rule.waitForIdle(); nav.currentDestination!!.hierarchy.any { it.hasRoute<Screens.DiaryParent>() } }
        // A single back press reaches Home, so the diary was opened once.
        activity.onBackPressedDispatcher.onBackPressed()
        waitAt<Screens.HomeScreen>()
        rule.waitForIdle()
        assertTrue(nav.currentDestination!!.hasRoute<Screens.HomeScreen>())
    }

    @Test
    fun dynamicLinksOpenTheirScreensAndUnknownRoutesAreIgnored() {
        // A sharableLink of the form Mind_12 launches MeditationPlayer with id 12.
        start(signedIn = true, intent = link("sharableLink=Mind_12"))
        waitAt<Screens.MeditationPlayer>()
        assertEquals(Screens.MeditationPlayer("12"), nav.currentBackStackEntry!!.toRoute<Screens.MeditationPlayer>())

        linkOpens("sharableLink=MindSeries_3", Screens.SeriesPlayer("3"))
        linkOpens("sharableLink=Body_5", Screens.WorkoutDetailsScreen("5"))
        // The prefix before the underscore picks the screen and the rest is the id; a Payment link
        // carries the Shareable Link source instead.
        linkOpens("sharableLink=Payment_1", Screens.PaymentParent(source = "Shareable Link"))
        // An unknown prefix, or a value with no underscore, falls back to HomeScreen.
        linkOpens("sharableLink=Unknown_2", Screens.HomeScreen())
        linkOpens("sharableLink=Mind", Screens.HomeScreen())
        linkOpens("openPage=x_2", Screens.MindMainScreen)
        linkOpens("openPage=lsm_shop", Screens.XpShop(source = "Deeplink"))

        // Neither an unregistered route object nor an unmatched URI moves the back stack, so
        // XpShop stays current.
        nav.safeNavigate(Nowhere)
        nav.safeNavigate(Uri.parse("level://nowhere"))
        assertTrue(nav.currentDestination!!.hasRoute<Screens.XpShop>())

        // referalUserId is split at the underscore, so c_u gives channel c and user u; a value
        // with no underscore leaves the user on Hall of Fame.
        linkOpens("referalUserId=c_u", Screens.GroupMeditationWaitingScreen(channelID = "c", referalUserId = "u"))
        linkOpens("referalUserId=abc", Screens.HallOfFameParent)

        // The app-scheme deep-link URI ending in 30 is matched to MusicPlayerScreen.
        nav.safeNavigate(Uri.parse("android-app://app.level.meditation/MusicPlayerScreen/30"))
        assertTrue(nav.currentDestination!!.hasRoute<Screens.MusicPlayerScreen>())
    }

    @Test
    fun seriesReminderOpensItsActivityAndLogsTheClickOnce() {
        start(signedIn = true, intent = reminder("12"))
        waitAt<Screens.MeditationPlayer>()
        assertEquals(Screens.MeditationPlayer("12"), nav.currentBackStackEntry!!.toRoute<Screens.MeditationPlayer>())
        assertEquals(1, logged("Notification Clicked"))

        var noLink = 0
        val navigator = FirebaseDynamicLinkNavigator()
        runBlocking {
            // A reminder for activity "0" logs a click each time but reports no link and does not
            // navigate, so the count rises to 2 and the player stays current.
            repeat(2) { navigator.navigate(activity.eventHelper, {}, reminder("0"), nav, { noLink++ }, false, true) }
        }
        assertEquals(2, logged("Notification Clicked"))
        assertEquals(2, noLink)
        assertTrue(nav.currentDestination!!.hasRoute<Screens.MeditationPlayer>())
    }

    @Test
    fun signedOutMetaLinkOpensTheCourseAndSkipLeadsToOnboarding() {
        // Signed out, a link with utm_source=meta_ads and course_ad=7 opens CourseParent("7"),
        // logs meta_course_ad once and stores 7 as the course parameter.
        start(signedIn = false, intent = link("utm_source=meta_ads&course_ad=7"))
        waitAt<Screens.CourseParent>()
        assertEquals(Screens.CourseParent("7"), nav.currentBackStackEntry!!.toRoute<Screens.CourseParent>())
        assertEquals(1, logged("meta_course_ad"))
        assertEquals("7", activity.rootViewModel.courseAdsParam.value)
        rule.onNodeWithText("Skip").performClick()
        rule.waitUntil(5_000) { shows("Welcome") }
        // Skip clears the parameter to empty, shows onboarding and removes the course from the
        // back stack.
        assertEquals("", activity.rootViewModel.courseAdsParam.value)
        assertTrue(nav.currentBackStack.value.none { it.destination.hasRoute<Screens.CourseParent>() })
    }

    @Test
    fun signedOutUacLinkKeepsItsSharedContentForAfterOnboarding() {
        start(signedIn = false, intent = link("utm_source=uac&sharableLink=Mind_201"))
        rule.waitUntil(10_000) { shows("Welcome") }
        // A uac-source link does not navigate while signed out; its shared content is held as a
        // deferred deeplink for after onboarding.
        assertEquals(ShareableLink("Mind_201"), activity.levelContext.deferredDeeplinkType)
        assertEquals(1, logged("deeplink_opened"))
    }

    @Test
    fun signedOutLinkWithoutQueryOpensOnboarding() {
        // A link whose URL has no query still counts as opened and leads to onboarding.
        start(signedIn = false, intent = link("", "https://level.game/welcome"))
        rule.waitUntil(10_000) { shows("Welcome") }
        assertEquals(1, logged("deeplink_opened"))
    }
}
