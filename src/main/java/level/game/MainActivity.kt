package level.game

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.MaterialTheme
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

/** The app's single activity: it composes LevelUI, the drawer around the main screen. */
@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {

    @Inject
    lateinit var levelPlayerListener: LevelPlayer

    @Inject
    lateinit var levelContext: LevelContext

    @Inject
    lateinit var eventHelper: EventHelper

    @Inject
    lateinit var networkConnectionManager: NetworkConnectionManager

    val rootViewModel: HomeViewModel by viewModels()

    /** The same view model as [rootViewModel]. */
    val viewModel: HomeViewModel?
        get() = rootViewModel

    lateinit var navController: NavHostController

    lateinit var inAppUpdateHelper: InAppUpdateHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        inAppUpdateHelper = InAppUpdateHelper(this)
        inAppUpdateHelper.checkForUpdate()
        rootViewModel.setupInstallReferrer()
        setContent {
            MaterialTheme(colorScheme = darkColorScheme()) {
                navController = rememberNavController()
                val meditationViewModel: MeditationViewModel = hiltViewModel()
                val sleepViewModel: SleepViewModel = hiltViewModel()
                val bodyMainViewModel: BodySectionViewModel = hiltViewModel()
                val insightsViewModel: PerformanceViewModel = hiltViewModel()
                val todayViewModel: TodayViewModel = hiltViewModel()
                val drawerState = rememberDrawerState(DrawerValue.Closed)
                val scope = rememberCoroutineScope()
                val currentBackStackEntry = navController.currentBackStackEntryAsState()
                val backStackScreens = remember { mutableSetOf<String>() }
                val rootState = rootViewModel.homeScreenState.collectAsState()
                val isCurrentlyPlayingLiveMusic = remember { mutableStateOf(false) }
                val isFreezeStreakCalled = remember { mutableStateOf(false) }
                val courseAdsParam = remember { mutableStateOf("") }
                val observedPlayedMusic = levelPlayerListener.currentPlayingMusic.collectAsState()
                val isVerificationBoxShow = remember { mutableStateOf(false) }

                DisposableEffect(navController) {
                    val listener = DestinationChangedListener(backStackScreens)
                    navController.addOnDestinationChangedListener(listener)
                    onDispose { navController.removeOnDestinationChangedListener(listener) }
                }
                LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
                    RefreshActivitiesAction(
                        this@MainActivity,
                        scope,
                        bodyMainViewModel,
                        insightsViewModel,
                        todayViewModel,
                        meditationViewModel
                    )()
                }

                BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
                    LevelUI(
                        activity = this@MainActivity,
                        drawerState = drawerState,
                        currentBackStackEntry = currentBackStackEntry,
                        backStackScreens = backStackScreens,
                        navItems = navDrawerItems,
                        rootState = rootState,
                        scope = scope,
                        context = this@MainActivity,
                        insightsViewModel = insightsViewModel,
                        todayViewModel = todayViewModel,
                        bodyMainViewModel = bodyMainViewModel,
                        isCurrentlyPlayingLiveMusic = isCurrentlyPlayingLiveMusic,
                        isFreezeStreakCalled = isFreezeStreakCalled,
                        meditationViewModel = meditationViewModel,
                        sleepViewModel = sleepViewModel,
                        courseAdsParam = courseAdsParam,
                        observedPlayedMusic = observedPlayedMusic,
                        isVerificationBoxShow = isVerificationBoxShow
                    )(this)
                }
            }
        }
    }

    /** True when the active network can reach the internet. */
    fun isNetworkAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork)
        if (capabilities != null) return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        @Suppress("DEPRECATION")
        return manager.activeNetworkInfo?.isConnected == true
    }

    suspend fun getCurrentUser() = rootViewModel.getCurrentUser()

    suspend fun getPlan() = rootViewModel.getPlan()
}
