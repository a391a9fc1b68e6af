/*
 * Hosts the app in one Hilt-injected activity. onCreate starts the update check and the install
 * referrer setup, then builds the Compose tree under a dark Material theme. The composition
 * creates the shared nav controller and the section view models, hands them to LevelUI along with
 * the root view model's state and the player's current track, and runs a refresh action on every
 * resume. Other files reach through this activity for navController, rootViewModel,
 * inAppUpdateHelper and the injected helpers, so each must be set before anything reads it.
 */
package level.game

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import level.game.feature_body.presentation.BodySectionViewModel
import level.game.feature_media_player.common.LevelPlayer
import level.game.feature_mind.presentation.viewmodels.MeditationViewModel
import level.game.feature_performance.presentation.PerformanceViewModel
import level.game.feature_sleep.presentation.SleepViewModel
import level.game.feature_today.presentation.viewmodels.TodayViewModel
import level.game.level_core.components.LevelContext
import level.game.level_core.data.EventHelper
import level.game.level_core.domain.NetworkConnectionManager
import level.game.ui.HomeViewModel
import level.game.utils.InAppUpdateHelper

@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {
    @Inject lateinit var levelPlayerListener: LevelPlayer
    @Inject lateinit var levelContext: LevelContext
    @Inject lateinit var eventHelper: EventHelper
    @Inject lateinit var networkConnectionManager: NetworkConnectionManager
    /**
     * Activity-scoped through viewModels(), so the same HomeViewModel survives configuration
     * changes and is shared with every function that is handed this activity.
     */
    val rootViewModel: HomeViewModel by viewModels()
    /**
     * Assigned during the first composition. Drawer clicks and screens read it through the
     * activity, so it must not be touched before setContent has composed.
     */
    lateinit var navController: NavHostController
    lateinit var inAppUpdateHelper: InAppUpdateHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is set before setContent because the composed main screen reads
        // activity.inAppUpdateHelper, and reading the lateinit any earlier would throw.
        inAppUpdateHelper = InAppUpdateHelper(this).apply { checkForUpdate() }
        rootViewModel.setupInstallReferrer()
        setContent {
            MaterialTheme(colorScheme = darkColorScheme()) {
                // rememberNavController returns the same remembered controller on every
                // recomposition, so this reassignment keeps storing one instance.
                navController = rememberNavController()
                val meditationViewModel: MeditationViewModel = hiltViewModel()
                val bodyMainViewModel: BodySectionViewModel = hiltViewModel()
                val insightsViewModel: PerformanceViewModel = hiltViewModel()
                val todayViewModel: TodayViewModel = hiltViewModel()
                val scope = rememberCoroutineScope()
                // Remembered so the set outlives recompositions. The same instance goes both to
                // the destination listener and to LevelUI.
                val backStackScreens = remember { mutableSetOf<String>() }
                // Keyed on navController: if the controller ever changes, onDispose removes the
                // old listener before a new one is added, so listeners never pile up.
                DisposableEffect(navController) {
                    val listener = DestinationChangedListener(backStackScreens)
                    navController.addOnDestinationChangedListener(listener)
                    onDispose { navController.removeOnDestinationChangedListener(listener) }
                }
                // Runs at every ON_RESUME, including the first one after creation. Each time it
                // builds a fresh RefreshActivitiesAction and invokes it at once.
                LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
                    RefreshActivitiesAction(
                        this@MainActivity, scope, bodyMainViewModel, insightsViewModel, todayViewModel, meditationViewModel
                    )()
                }
                Surface {
                    BoxWithConstraints(Modifier.fillMaxSize()) {
                        LevelUI(
                            this@MainActivity, rememberDrawerState(DrawerValue.Closed),
                            navController.currentBackStackEntryAsState(), backStackScreens, navDrawerItems,
                            rootViewModel.homeScreenState.collectAsState(), scope, this@MainActivity,
                            insightsViewModel, todayViewModel, bodyMainViewModel, remember { mutableStateOf(false) },
                            remember { mutableStateOf(false) }, meditationViewModel, hiltViewModel<SleepViewModel>(),
                            rootViewModel.courseAdsParam, levelPlayerListener.currentPlayingMusic.collectAsState(),
                            remember { mutableStateOf(false) }
                        )(this)
                    }
                }
            }
        }
    }

    /** The same check as NetworkConnectionManager's. */
    @Suppress("DEPRECATION")
    fun isNetworkAvailable(context: Context) =
        context.getSystemService(ConnectivityManager::class.java)?.activeNetworkInfo?.isConnected == true

    /**
     * Both this and getPlan delegate to rootViewModel and suspend, so callers need a coroutine.
     */
    suspend fun getCurrentUser() = rootViewModel.getCurrentUser()

    suspend fun getPlan() = rootViewModel.getPlan()
}
