/*
 * Before the test it sets the backend URL property to the server root, runs the setUp hook on the
 * application, then builds one MainActivity only to save the user and destroys it; afterwards it
 * clears the property and shuts the server down.
 */
package level.game

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import kotlinx.coroutines.runBlocking
import level.game.feature_performance.presentation.PerformanceViewModel
import level.game.level_core.domain.User
import okhttp3.mockwebserver.MockWebServer
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/**
 * Points the app at [server] and signs [user] in through the app's own UserDataRepository before the tested
 * MainActivity starts.
 */
class SignedIn(
    private val server: MockWebServer,
    private val user: User,
    private val setUp: (LevelApplication) -> Unit = {}
) : ExternalResource() {
    override fun before() {
        // Set before any activity is built here, so the throwaway activity already sees the server
        // URL.
        System.setProperty("level.backend.url", server.url("/").toString())
        setUp(RuntimeEnvironment.getApplication() as LevelApplication)
        // setup() creates, starts and resumes this throwaway activity.
        val first = Robolectric.buildActivity(MainActivity::class.java).setup()
        runBlocking { userDataRepository(first.get()).saveUser(user) }
        // Destroyed so that the test's own MainActivity is a separate launch.
        first.pause().stop().destroy()
    }

    override fun after() {
        System.clearProperty("level.backend.url")
        // Shut down only after the property is cleared.
        server.shutdown()
    }
}

/**
 * A throwaway ViewModelStore gives a new PerformanceViewModel per call, used only to reach its
 * userDataRepository.
 */
fun userDataRepository(activity: MainActivity) = ViewModelProvider(
    ViewModelStore(), activity.defaultViewModelProviderFactory, activity.defaultViewModelCreationExtras
)[PerformanceViewModel::class.java].userDataRepository
