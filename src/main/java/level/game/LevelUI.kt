/*
 * Builds the app's root screen as a composable function object run inside a BoxWithConstraints,
 * wrapping the main content in a modal navigation drawer whose panel and body come from
 * navigationDrawerContent and mainScreenContent. Before drawing, it watches network status and the
 * current back stack entry to refresh the daily quote and, on the home route while online, the
 * user and plan. It also keeps the shared backStackScreens set in step with the NavController
 * through a destination listener and holds the orientation in portrait. Every piece of state and
 * each view model arrives through the constructor and is passed straight down, so the caller owns
 * them.
 */
package level.game

import android.content.Context
import android.content.pm.ActivityInfo
import android.util.Log
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.material3.DrawerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import kotlinx.coroutines.CoroutineScope
import level.game.event.HomeScreenState
import level.game.feature_body.presentation.BodySectionViewModel
import level.game.feature_mind.presentation.viewmodels.MeditationViewModel
import level.game.feature_performance.presentation.PerformanceViewModel
import level.game.feature_sleep.presentation.SleepViewModel
import level.game.feature_today.presentation.viewmodels.TodayViewModel
import level.game.level_core.domain.NetworkConnectionManager
import level.game.level_core.extensions.LockScreenOrientation
import level.game.level_core.ui.levelCompactTypography
import level.game.utils.NavigationItem

internal class LevelUI(
    private val activity: MainActivity,
    private val drawerState: DrawerState,
    private val currentBackStackEntry: State<NavBackStackEntry?>,
    private val backStackScreens: MutableSet<String>,
    private val navItems: List<NavigationItem>,
    private val rootState: State<HomeScreenState>,
    private val scope: CoroutineScope,
    private val context: Context,
    private val insightsViewModel: PerformanceViewModel,
    private val todayViewModel: TodayViewModel,
    private val bodyMainViewModel: BodySectionViewModel,
    private val isCurrentlyPlayingLiveMusic: MutableState<Boolean>,
    private val isFreezeStreakCalled: MutableState<Boolean>,
    private val meditationViewModel: MeditationViewModel,
    private val sleepViewModel: SleepViewModel,
    private val courseAdsParam: MutableState<String>,
    private val observedPlayedMusic: State<CurrentPlayingMusic>,
    private val isVerificationBoxShow: MutableState<Boolean>
) : @Composable (BoxWithConstraintsScope) -> Unit {
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    override fun invoke(boxWithConstraintsScope: BoxWithConstraintsScope) {
        // The status starts as Unspecified until the connection manager's flow emits, so the
        // online branch below cannot run before a real Available status has arrived.
        val internetState =
            activity.networkConnectionManager.observe().collectAsState(
                initial = NetworkConnectionManager.Status.Unspecified
            )
        // Keyed on both the network status and the back stack entry, so the block reruns after
        // each navigation and each connectivity change, and a run still in progress is cancelled
        // first.
        LaunchedEffect(key1 = internetState.value, key2 = currentBackStackEntry.value) {
            if (currentBackStackEntry.value != null) {
                val currentRoute = currentBackStackEntry.value!!.destination.route ?: ""
                // This is a substring match rather than equality, so a route that contains one of
                // these screen routes plus extra text, such as appended arguments, also triggers
                // the quote refresh.
                if (currentRoute.contains(Screen.EXTRAS.route) ||
                    currentRoute.contains(Screen.BODY.route) ||
                    currentRoute.contains(Screen.MIND.route) ||
                    currentRoute.contains(Screen.SLEEP.route) ||
                    currentRoute.contains(Screen.HOME.route)
                ) {
                    getCurrentDailyInspirationQuote(activity, currentRoute)
                }
                // Both the observed status and a fresh check on the activity must report a
                // connection; the else branch logs Offline in every other case, including non-home
                // routes while connected.
                if (currentRoute.contains(Screen.HOME.route) &&
                    internetState.value == NetworkConnectionManager.Status.Available &&
                    activity.isNetworkAvailable(activity)
                ) {
                    activity.getCurrentUser()
                    activity.getPlan()
                    Log.d("TAG_all", "Online")
                } else {
                    Log.d("TAG_all", "Offline")
                }
            }
        }
        // Saved across configuration changes and activity recreation, then applied through
        // LockScreenOrientation below.
        val screenOrientation = rememberSaveable {
            mutableIntStateOf(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        }
        DisposableEffect(activity.navController) {
            val listener = NavController.OnDestinationChangedListener { controller, _, _ ->
                val screens =
                    controller.currentBackStack.value.map { it.destination.route ?: "" }
                // Replace the tracked routes with the current back stack
                backStackScreens.removeAll(backStackScreens)
                // The set is changed in place rather than replaced, so any other holder of this
                // same instance sees the new routes; duplicates collapse, e.g. a back stack of
                // home, detail, home leaves two entries.
                backStackScreens.addAll(screens)
                Log.d("Navigation", "Current route: $screens")
            }
            activity.navController.addOnDestinationChangedListener(listener)
            // Removing the listener when the effect leaves composition or the controller key
            // changes stops a stale listener from writing into backStackScreens.
            onDispose { activity.navController.removeOnDestinationChangedListener(listener) }
        }
        LockScreenOrientation(screenOrientation.intValue)
        // Falls back to the compact typography when the activity's level context has none set.
        val typography = activity.levelContext.typography ?: levelCompactTypography
        // With gestures disabled, the drawer cannot be swiped open or shut and responds only to
        // drawerState changes; while it is open, the scrim dims the content with half-opacity
        // black.
        ModalNavigationDrawer(
            drawerContent = {
                navigationDrawerContent(
                    drawerState,
                    navItems,
                    rootState,
                    scope,
                    activity,
                    context,
                    insightsViewModel,
                    todayViewModel,
                    bodyMainViewModel,
                    isCurrentlyPlayingLiveMusic,
                    isFreezeStreakCalled
                )
            },
            drawerState = drawerState,
            gesturesEnabled = false,
            scrimColor = Color.Black.copy(alpha = .5f)
        ) {
            mainScreenContent(
                activity = activity,
                typography = typography,
                drawerState = drawerState,
                meditationViewModel = meditationViewModel,
                sleepViewModel = sleepViewModel,
                bodyMainViewModel = bodyMainViewModel,
                insightsViewModel = insightsViewModel,
                todayViewModel = todayViewModel,
                rootState = rootState,
                isCurrentlyPlayingLiveMusic = isCurrentlyPlayingLiveMusic,
                context = context,
                internetState = internetState,
                courseAdsParam = courseAdsParam,
                observedPlayedMusic = observedPlayedMusic,
                isVerificationBoxShow = isVerificationBoxShow,
                currentBackStackEntry = currentBackStackEntry,
                isFreezeStreakCalled = isFreezeStreakCalled
            )
        }
    }
}
