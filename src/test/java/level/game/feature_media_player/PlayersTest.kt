/*
 * Tests playback through the real MainActivity, signed in by SignedIn, against a MockWebServer
 * dispatcher that answers activity, series, today and played requests and counts each path in
 * hits. ShadowMediaPlayer gives each listed track URL a 40-minute duration. The main looper is
 * advanced by hand, so timers and progress move in simulated time. Tests act through fresh view
 * models, navigation to player routes or clicks on text. They then read the playback state from
 * levelPlayerListener and the service start and stop records from the application shadow.
 */
package level.game.feature_media_player

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.NavDestination.Companion.hierarchy
import com.google.firebase.FirebaseApp
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlin.reflect.KClass
import level.game.SignedIn
import level.game.MainActivity
import level.game.feature_media_player.audio.data.MediaPlayerService
import level.game.feature_media_player.audio.presentation.AudioViewModel
import level.game.feature_media_player.audio.presentation.UIEvents
import level.game.feature_mind.presentation.states.MeditationDetailsUiState
import level.game.feature_mind.presentation.viewmodels.MeditationViewModel
import level.game.level_core.constants.Screens
import level.game.level_core.domain.ActivityResponse
import level.game.level_core.domain.User
import level.game.utils.MeditationBodyMindBalanceDashboard
import level.game.utils.MeditationDashBlocks
import level.game.utils.MeditationDashCategory
import level.game.utils.MeditationDashMusic
import level.game.utils.MeditationDashTrack
import level.game.utils.MeditationProgram
import level.game.utils.SeriesPlaybackStarter
import level.game.utils.LevelRoute
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo
import org.robolectric.shadows.util.DataSource

/** The players, series playback and the meditation main screen, signed in as Ana against a played backend. */
@RunWith(RobolectricTestRunner::class)
class PlayersTest {
    /**
     * Request counts keyed by path without slashes. The dispatcher runs off the test thread, so
     * the map is concurrent; tests poll it to see whether, and how often, a report was sent.
     */
    private val hits = ConcurrentHashMap<String, Int>()
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // Query strings stay in the key, so activities?category=2 and
                // activities/recent?category=5 are counted apart from plain activity paths.
                val path = request.path!!.trim('/')
                hits.merge(path, 1, Int::plus)
                val body = when {
                    path.endsWith("/played") -> """{"id":1,"activity_type":4,"text":"Well breathed","created_at":"","completed_count":2,"streak":3}"""
                    // The task reads as completed only after activities/401/played has been hit,
                    // so a reload of today after the post-activity page shows 1 of 1 done.
                    path == "today" -> """{"tasks":[{"title":"Breathe","isCompleted":${hits.containsKey("activities/401/played")}}]}"""
                    path == "series/1" -> "[${json(211)},${json(212)},${json(213)}]"
                    path == "activities?category=2" -> "[${json(201)},${json(202)}]"
                    path == "activities/recent?category=2" -> "[${json(201)}]"
                    // The regex must match the whole path, so only a bare id matches here, e.g.
                    // activities/501 serves T501 with categoryId 5; played paths are caught
                    // earlier and other paths get 404.
                    path.matches(Regex("activities/\\d+")) -> json(path.substringAfter('/').toInt())
                    else -> return MockResponse().setResponseCode(404)
                }
                return MockResponse().setBody(body)
            }
        }
    }

    private fun url(id: Int): String = server.url("/media/$id.wav").toString()
    /**
     * categoryId is id / 100 in integer division: 201 gives 2, 401 gives 4 and 501 gives 5.
     * activityUrl points back at this server, matching the media info registered before each test.
     */
    private fun json(id: Int): String = """{"id":$id,"name":"T$id","coachName":"Meera","categoryId":${id / 100},"isPaid":${paid(id)},"activityUrl":"${url(id)}"}"""
    /**
     * Exactly ids 202 and 213 are paid (1); every other id is free (0).
     */
    private fun paid(id: Int) = if (id == 202 || id == 213) 1 else 0
    /**
     * Builds the model without the network, with the same URL and paid flag as the served JSON,
     * for tests that drive view models directly.
     */
    private fun activity(id: Int) = ActivityResponse(id = id, name = "T$id", activityUrl = url(id), isPaid = paid(id), seriesId = 1)

    private val signIn = SignedIn(server, User(uuid = "u1", name = "Ana"))
    private val rule = createAndroidComposeRule<MainActivity>()

    /**
     * The outer signIn rule runs before the compose rule, so the user is stored before
     * MainActivity launches.
     */
    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(signIn).around(rule)

    /** Every track lasts 40 minutes. */
    @Before
    fun tracks() = listOf(201, 202, 211, 212, 213, 401, 501).forEach {
        // 2_400_000 ms is the duration and 0 the preparation delay; the shadow player uses this
        // info when one of these URLs is set as its data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url(it)), MediaInfo(2_400_000, 0))
    }

    /**
     * Clears Firebase instances so the next test's activity can set up Firebase again.
     */
    @After
    fun tearDown() = FirebaseApp.clearInstancesForTest()

    /**
     * A new ViewModelStore gives a new instance on each call, built by the activity's default
     * factory, not the instance the activity's screens hold.
     */
    private inline fun <reified T : ViewModel> vm(a: MainActivity = rule.activity) =
        ViewModelProvider(ViewModelStore(), a.defaultViewModelProviderFactory, a.defaultViewModelCreationExtras)[T::class.java]

    /**
     * A snapshot of the current playback state; each read fetches the latest value.
     */
    private val player get() = rule.activity.levelPlayerListener.playback.value
    /**
     * Advances the main looper's clock by the given seconds, running any posted work that falls
     * due in that span.
     */
    private fun idle(seconds: Long) = ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS)
    private fun await(text: String) = rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
    /**
     * True when the current destination or any parent graph carries the route class; false while
     * no destination is set.
     */
    private fun at(route: KClass<*>) = rule.activity.navController.currentDestination?.hierarchy?.any { it.hasRoute(route) } == true
    private fun open(route: Any) {
        // Waits until home is on the back stack, so startup navigation can't replace the test's
        // route. runCatching counts any exception while reading the back stack as not ready.
        rule.waitUntil(10_000) {
            runCatching { rule.activity.navController.currentBackStack.value.any { it.destination.hasRoute(Screens.HomeScreen::class) } }.getOrDefault(false)
        }
        rule.runOnUiThread { rule.activity.navController.navigate(route) }
    }

    private fun click(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()
    private fun seek(ms: Long) = rule.runOnUiThread { rule.activity.levelPlayerListener.seekTo(ms) }

    /** Whether MediaPlayerService was started (or stopped) since the last look. */
    private fun service(stopped: Boolean = false): Boolean {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Each next…Service call pops one recorded intent, and toList drains them all before any
        // is checked. A call therefore also clears the record, so the next call sees only newer
        // starts or stops.
        return generateSequence { if (stopped) app.nextStoppedService else app.nextStartedService }
            .toList().any { it.component?.className == MediaPlayerService::class.java.name }
    }

    @Test
    fun trackPlaysPausesSeeksCyclesSpeedAndChangesRepeatMode() {
        val vm = vm<AudioViewModel>()
        vm.loadActivityData(activity(201), rule.activity, false, "Mind", "Player", "", true, false, 0)
        idle(5)
        assertTrue(vm.audioState.value.isPlaying)
        // Five idled seconds at normal speed put the position near 5000 ms, within 600 ms.
        assertEquals(5_000.0, player.positionMs.toDouble(), 600.0)
        vm.onUiEvent(UIEvents.PlayPause)
        idle(5)
        assertFalse(vm.audioState.value.isPlaying)
        vm.onUiEvent(UIEvents.PlayPause)
        idle(1)
        assertTrue(player.isPlaying)
        // Time spent paused doesn't count: 5 s before the pause plus 1 s after resuming gives
        // about 6000 ms.
        assertEquals(6_000.0, player.positionMs.toDouble(), 600.0)

        // SeekTo takes a percent: 50% of 2_400_000 ms is 1_200_000, and the 2 idled seconds bring
        // it to about 1_202_000.
        vm.onUiEvent(UIEvents.SeekTo(50f))
        idle(2)
        assertEquals(1_202_000.0, player.positionMs.toDouble(), 600.0)
        assertEquals(50.0, vm.audioState.value.progress.toDouble(), 0.1)

        // Each change is read back at once, with no idling, from both the UI state and the player.
        // Six presses starting from 1x give 1.25, 1.5, 2, 0.5, 0.75 and back to 1.
        val speeds = List(6) {
            vm.onUiEvent(UIEvents.ChangePlaybackSpeed)
            vm.audioState.value.playbackSpeed to player.speed
        }
        assertEquals(listOf(1.25f, 1.5f, 2f, 0.5f, 0.75f, 1f).map { it to it }, speeds)

        vm.onUiEvent(UIEvents.ChangeRepeatMode(2))
        // idle(0) runs only the work already due, which is enough for the player to take the new
        // repeat mode.
        idle(0)
        assertEquals(2, vm.audioState.value.repeatMode)
        assertEquals(2, player.repeatMode)
    }

    @Test
    fun twentyMinuteTimerStopsPlaybackWhenItFires() {
        // A created service instance lets the test check afterwards that it stopped itself when
        // the timer fired.
        val service = Robolectric.buildService(MediaPlayerService::class.java).create().get()
        open(Screens.SleepPlayerScreen("501"))
        await("Stop in 20 min")
        click("Stop in 20 min")
        await("Timer: 20 min")
        // After 19 simulated minutes the 20-minute timer hasn't fired, so track 501 still plays;
        // one more minute crosses it.
        idle(19 * 60)
        assertTrue(player.isPlaying)
        assertEquals(501, player.activity?.id)
        idle(60)
        assertFalse(player.isPlaying)
        assertTrue(shadowOf(service).isStoppedBySelf)
        // leaving the sleep player reloads the recently played sleep stories
        assertEquals(null, hits["activities/recent?category=5"])
        rule.runOnUiThread { rule.activity.navController.popBackStack() }
        rule.waitUntil(10_000) { hits["activities/recent?category=5"] != null }
    }

    @Test
    fun activityIsReportedOncePastSeventyPercent_itsEndOpensThePostActivityPage_doneReloadsToday() {
        await("Today's tasks: 0 of 1 done")
        open(Screens.BreathworkPlayer("401"))
        // The seek needs a prepared player holding track 401.
        rule.waitUntil(10_000) { player.activity?.id == 401 && player.isPrepared }
        // 1_670_000 ms is just under 70% of 2_400_000 (1_680_000), so 3 s later no report has been
        // sent. Ten more seconds reach 1_683_000, past the mark.
        seek(1_670_000)
        idle(3)
        assertEquals(null, hits["activities/401/played"])
        idle(10)
        rule.waitUntil(10_000) { hits["activities/401/played"] == 1 }
        // Two seconds before the end: idling 3 s finishes the track and opens the post-activity
        // page, which shows the played response's streak 3 and completed_count 2.
        seek(2_398_000)
        idle(3)
        await("Streak: 3 days")
        rule.onNodeWithText("Completed today: 2").assertExists()
        rule.onNodeWithText("Streak widget on home screen: no").assertExists()
        click("Done")
        // Done reloads today, which now marks the task completed because the played path was hit.
        // The count must still be one, so neither finishing nor Done reported again.
        await("Today's tasks: 1 of 1 done")
        assertEquals(1, hits["activities/401/played"])
    }

    @Test
    fun playingAgainAfterTheTimerStoppedItStartsTheServiceAgain() {
        // A var, because a second service instance is created after the first is destroyed, and it
        // is the second that the later timer must stop.
        var service = Robolectric.buildService(MediaPlayerService::class.java).create()
        open(Screens.SleepPlayerScreen("501"))
        // also(::await) waits for each label to appear before it is clicked.
        click("Timer: Off".also(::await))
        click("5 minutes".also(::await))
        idle(5 * 60)
        assertFalse(player.isPlaying)
        service.destroy()
        // Drains earlier start records, so the next check sees only the start caused by pressing
        // Play.
        service()
        click("Play")
        assertTrue(player.isPlaying && service())
        service = Robolectric.buildService(MediaPlayerService::class.java).create()
        click("Stop in 20 min")
        idle(20 * 60)
        assertFalse(player.isPlaying)
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
    }

    @Test
    fun seriesReportsTheItemItMovesOnTo_aFinishedItemPlaysAgainWhenTapped() {
        open(Screens.SeriesPlayer("1"))
        // The series serves 211, 212 and 213; with 211 current, the queue holds the other two.
        rule.waitUntil(10_000) { player.activity?.id == 211 && player.isPrepared && player.queue.size == 2 }
        // Seeking 1 s before the end and idling 3 s finishes 211, after which the list shows 212
        // with the ▶ label.
        seek(2_399_000)
        idle(3)
        await("▶ 2. T212")
        seek(2_399_000)
        idle(3)
        // Finishing 212 reports 212, the item the series moved on to, and leaves the player
        // completed; tapping it again must play 212 once more.
        rule.waitUntil(10_000) { hits["activities/212/played"] == 1 && player.isCompleted }
        click("▶ 2. T212")
        rule.waitUntil(10_000) { player.isPlaying }
        assertEquals(212, player.activity?.id)
    }

    @Test
    fun seriesStartsAtTheChosenItem_outOfRangePlaysTheFirst_emptyDoesNothing() {
        val meditation = vm<MeditationViewModel>()
        val audio = vm<AudioViewModel>()
        // Each call builds a fresh SeriesPlaybackStarter over the given items and start index,
        // held in a details state, and runs it at once.
        fun start(index: Int, items: List<ActivityResponse>) = SeriesPlaybackStarter(
            meditation, null, rule.activity.eventHelper, "Series", "Player", index, rule.activity.levelContext, audio,
            rule.activity, "1", mutableStateOf(MeditationDetailsUiState(items)), mutableStateOf(true)
        ).run()
        val series = listOf(activity(211), activity(212), activity(213))

        // Index 1 selects the second item, 212, in both the player and the meditation view model,
        // and starts the service.
        start(1, series)
        assertEquals(212, player.activity?.id)
        assertEquals(212, meditation.activityToPlay.value?.id)
        assertTrue(player.isPlaying && service())

        // Index 5 is past the end of three items, so the first, 211, plays.
        start(5, series)
        assertEquals(211, player.activity?.id)
        assertTrue(service())

        // An empty list leaves 211 loaded and starts no service; the earlier service() call had
        // already drained the previous starts.
        start(2, emptyList())
        assertEquals(211, player.activity?.id)
        assertFalse(service())
    }

    @Test
    fun paidItemOpensPaymentAndStopsTheService_freeOnePlays() {
        // 201 is free, so it plays and starts the service.
        open(Screens.MeditationPlayer("201"))
        rule.waitUntil(10_000) { player.activity?.id == 201 && service() }
        assertTrue(player.isPlaying)

        // 202 is paid: navigation ends on the payment route, the service is stopped, and the
        // player keeps 201 but not playing.
        rule.runOnUiThread { rule.activity.navController.navigate(Screens.MeditationPlayer("202")) }
        rule.waitUntil(10_000) { at(Screens.PaymentParent::class) }
        assertTrue(service(stopped = true))
        assertFalse(player.isPlaying)
        assertEquals(201, player.activity?.id)
    }

    @Test
    fun meditationMainScreenCallbacksOpenTheirDestinations() {
        // Each label is clicked on a freshly opened main screen and must lead to its route;
        // several labels share a destination.
        val destinations = listOf(
            "Back" to Screens.HomeScreen::class, "Dashboard" to Screens.HomeScreen::class, "Leave" to Screens.HomeScreen::class,
            "Tracks" to MeditationDashTrack::class, "Music" to MeditationDashMusic::class, "Blocks" to MeditationDashBlocks::class,
            "Meditations" to MeditationDashBlocks::class, "Themes" to MeditationDashCategory::class,
            "Sounds" to LevelRoute.MeditationSoundsLoopDash::class, "Programs" to MeditationProgram::class,
            "Mind stats" to LevelRoute.MindStatsFullListScreen::class, "Body-mind balance" to MeditationBodyMindBalanceDashboard::class,
            "T202 · Meera" to LevelRoute.MeditationBlockScreen::class,
        )
        for ((label, route) in destinations) {
            open(Screens.MindMainScreen)
            // The Like T201 label appears once the screen's data has loaded, so it works as the
            // ready signal before each click.
            await("Like T201")
            click(label)
            rule.waitUntil(10_000) { at(route) }
        }
        // After the clicks, the user context holds the main screen as the previous screen.
        assertEquals("MeditationMainScreen", rule.activity.levelContext.user.prevScreen)
        await("T202")
        click("Play")
        // This Play press must end on the payment route rather than in playback.
        rule.waitUntil(10_000) { at(Screens.PaymentParent::class) }

        open(Screens.MindMainScreen)
        await("Like T201")
        click("Like T201")
        // Liking turns the label into Unlike.
        await("Unlike T201")
    }
}
