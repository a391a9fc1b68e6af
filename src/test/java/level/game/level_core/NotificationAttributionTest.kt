/*
 * Exercises the app's push and attribution paths against a MockWebServer that answers every
 * request with an empty JSON object. Pushes go through NotificationService as RemoteMessages built
 * from bundles, and clicks go to the application's click-payload handler. Reports come back as
 * recorded requests, whose claims jwtClaims reads. The default time zone is switched to
 * Asia/Kolkata and restored afterwards; at an offset of +5:30, a timestamp written in local time
 * instead of UTC would be 19,800,000 ms off and fail the 60-second check. waitFor pumps the main
 * looper because some results land there. Install attribution runs
 * HomeViewModel.setupInstallReferrer against the fake Store client.
 */
package level.game.level_core

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.ReferrerDetails
import com.clevertap.android.sdk.ActivityLifecycleCallback
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.RemoteMessage
import java.text.SimpleDateFormat
import java.util.TimeZone
import java.util.concurrent.TimeUnit.MILLISECONDS
import java.util.concurrent.TimeUnit.SECONDS
import kotlin.math.abs
import level.game.LevelApplication
import level.game.MainActivity
import level.game.level_core.data.EventHelper
import level.game.level_core.data.UserDataRepository
import level.game.level_core.domain.AuthRepo
import level.game.level_core.networking.ApiClient
import level.game.ui.HomeViewModel
import level.game.utils.NotificationService
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork

/** Push delivery and click reports, foreground tracking and install attribution, against MockWebServer. */
@RunWith(RobolectricTestRunner::class)
class NotificationAttributionTest {
    private val server = MockWebServer()
    /**
     * Saved so that tearDown can restore the JVM-wide default changed in setUp.
     */
    private val zone = TimeZone.getDefault()
    private val app = ApplicationProvider.getApplicationContext<LevelApplication>()
    /**
     * The same preferences file holds the appInForeground and fromFacebook flags read below.
     */
    private val prefs = app.getSharedPreferences("level_prefs", 0)

    @Before
    fun setUp() {
        // Every path gets a 200 with "{}", so reports are told apart only by path and JWT claims.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().setBody("{}")
        }
        System.setProperty("level.backend.url", server.url("/").toString())
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"))
    }

    @After
    fun tearDown() {
        server.shutdown()
        System.clearProperty("level.backend.url")
        TimeZone.setDefault(zone)
        FirebaseApp.clearInstancesForTest()
    }

    /**
     * Polls for up to 5 seconds, idling the main looper and sleeping 20 ms each round; on timeout
     * it returns quietly, so callers assert afterwards.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * Each call sets up a fresh service instance and delivers a message whose data map is exactly
     * the given pairs.
     */
    private fun push(vararg data: Pair<String, String>) = Robolectric.setupService(NotificationService::class.java)
        .onMessageReceived(RemoteMessage(Bundle().apply { data.forEach { putString(it.first, it.second) } }))

    @Test
    fun deliveryAndClickAreReportedOnceWithTheirIds() {
        // This push has no wzrk_pn and the next click has no notification_id; the test expects
        // only the later push and click to be reported, so it takes exactly two requests.
        push("notification_id" to "plain")
        app.onNotificationClickedPayloadReceived(hashMapOf("type" to "coach"))
        push("wzrk_pn" to "true", "notification_id" to "n-7", "type" to "streak")
        app.onNotificationClickedPayloadReceived(hashMapOf("notification_id" to "c-1"))

        // Keying by path lets the two reports arrive in either order.
        val reports = List(2) { server.takeRequest(5, SECONDS)!! }.associate { it.path to jwtClaims(it) }
        val delivered = reports["/notification/delivered"]!!
        val clicked = reports["/notification/clicked"]!!
        // A click payload without a type is reported with an empty type claim.
        assertEquals(listOf("n-7", "streak", "c-1", ""),
            listOf(delivered["notification_id"], delivered["type"], clicked["notification_id"], clicked["type"]))
        // SimpleDateFormat parses in its own zone, so it is set to UTC to read the claims as UTC
        // instants.
        val utc = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").apply { timeZone = TimeZone.getTimeZone("UTC") }
        for (at in listOf(delivered["delivered_at"], clicked["clicked_at"])) {
            assertTrue("$at", abs(utc.parse(at as String)!!.time - System.currentTimeMillis()) < 60_000)
        }
        // The clicked id is stored on levelContext as coachNotificationId, which may happen after
        // a main-looper task, hence the wait.
        waitFor { app.levelContext.coachNotificationId == "c-1" }
        assertEquals("c-1", app.levelContext.coachNotificationId)
        // No third request within 3.5 seconds shows that each report is sent once.
        assertNull(server.takeRequest(3_500, MILLISECONDS))
    }

    @Test
    fun cleverTapPushIsShownAndItsTapOpensMainActivityAndIsReported() {
        // A new process registers CleverTap's activity callbacks; Robolectric keeps the SDK's flag from earlier tests.
        ActivityLifecycleCallback.registered = false
        ActivityLifecycleCallback.register(app)
        // This push lacks wzrk_pn and is not shown; only the second push's title appears in the
        // notification list.
        push("notification_id" to "plain", "nt" to "Plain", "nm" to "Not from CleverTap")
        push("wzrk_pn" to "true", "wzrk_acct_id" to "LEVEL-ACCOUNT-ID", "wzrk_id" to "w-1", "notification_id" to "n-9",
            "nt" to "Streak", "nm" to "Keep it going")
        val shown = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        assertEquals(listOf("Streak"), shown.map { it.extras.getString(Notification.EXTRA_TITLE) })
        // Firing the content intent records a started activity, which is then built as
        // MainActivity from that same intent.
        shown[0].contentIntent.send()
        val opened = Robolectric.buildActivity(MainActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        assertEquals("Streak", opened.intent.getStringExtra("nt"))
        // The delivery report may come first, so requests are taken until the clicked report
        // appears, waiting up to 5 seconds for each.
        val clicked = generateSequence { server.takeRequest(5, SECONDS) }.first { it.path == "/notification/clicked" }
        assertEquals("n-9", jwtClaims(clicked)["notification_id"])
    }

    @Test
    fun noDeliveryReportWhenTheNetworkComesBackAfterThreeSeconds() {
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        // With no active network the delivery report cannot go out when the push arrives.
        connectivity.setActiveNetworkInfo(null)
        push("wzrk_pn" to "true", "notification_id" to "n-8")
        Thread.sleep(3_500)
        // The network comes back 3.5 seconds after the push; the test expects the pending report
        // to be dropped instead of sent.
        connectivity.networkCallbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }
        assertNull(server.takeRequest(1, SECONDS))
    }

    @Test
    fun foregroundFlagFollowsStartedActivities() {
        // Defaults to false, so a flag that was never written reads as background.
        val inForeground = { prefs.getBoolean("appInForeground", false) }
        val first = Robolectric.buildActivity(Activity::class.java).setup()
        assertTrue(inForeground())
        val second = Robolectric.buildActivity(Activity::class.java).setup()
        // Stopping the first activity while the second is still started keeps the flag true; it
        // clears only when the last one stops.
        first.pause().stop()
        assertTrue(inForeground())
        second.pause().stop()
        assertFalse(inForeground())
    }

    /** Plays the Play Store: connects at once and hands over [referrer]. */
    private class Store(private val referrer: String) : InstallReferrerClient() {
        var started = false
        override fun isReady() = started
        override fun startConnection(listener: InstallReferrerStateListener) {
            started = true
            listener.onInstallReferrerSetupFinished(InstallReferrerClient.InstallReferrerResponse.OK)
        }
        override fun endConnection() {}
        override fun getInstallReferrer() = ReferrerDetails(Bundle().apply { putString("install_referrer", referrer) })
    }

    @Test
    fun installReferrerSetsFromFacebookAndIsReportedOnce() {
        val prefsManager = app.dataPreferencesManager
        val model = HomeViewModel(
            app, UserDataRepository(prefsManager), AuthRepo(ApiClient(app)), app.homeRepository, app.jwtBuilder,
            prefsManager, app.levelContext, EventHelper(app)
        )
        // Each pair is a raw referrer string and whether it should set fromFacebook, covering a
        // different source host and parameters in either order.
        for ((referrer, facebook) in listOf(
            "utm_source=apps.instagram.com&utm_medium=social" to true,
            "utm_source=google-play&utm_medium=organic" to false,
            "utm_medium=cpc&utm_source=Facebook" to true,
        )) {
            // Reset before each pass; once the flag is true, setupInstallReferrer does not
            // connect, as the last check shows.
            prefsManager.installReferrerCalled = false
            model.setupInstallReferrer(Store(referrer))
            waitFor { prefsManager.installReferrerCalled }
            assertTrue(prefsManager.installReferrerCalled)
            // The default is the opposite of the expected value, so a preference that was never
            // written fails the check.
            assertEquals(referrer, facebook, prefs.getBoolean("fromFacebook", !facebook))
            val report = server.takeRequest(1, SECONDS)!!
            // Each referrer is posted once to /user/utm with the raw string as the utm_data claim.
            assertEquals(referrer, "/user/utm" to referrer, report.path to jwtClaims(report)["utm_data"])
        }
        // The flag is still true from the last pass, so the store is never started and the request
        // count stays at 3.
        val store = Store("utm_source=facebook")
        model.setupInstallReferrer(store)
        assertFalse(store.started)
        assertEquals(3, server.requestCount)
    }
}
