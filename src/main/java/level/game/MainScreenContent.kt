package level.game

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.material3.DrawerState
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.navigation.NavBackStackEntry
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import level.game.event.HomeScreenState
import level.game.feature_body.presentation.BodySectionEvents
import level.game.feature_body.presentation.BodySectionViewModel
import level.game.feature_mind.presentation.viewmodels.MeditationViewModel
import level.game.feature_performance.events.PerformanceEvents
import level.game.feature_performance.presentation.PerformanceViewModel
import level.game.feature_sleep.presentation.SleepViewModel
import level.game.feature_today.presentation.viewmodels.TodayViewModel
import level.game.level_core.constants.OtherConstants
import level.game.level_core.constants.Screens
import level.game.level_core.domain.NetworkConnectionManager
import level.game.level_core.extensions.safeNavigate
import level.game.level_core.ui.darkBackground
import level.game.utils.LevelNavGraph
import level.game.utils.NavigationItem

private const val TAG = "MainScreen"

/** The drawer's items, labelled with the settings names. */
val navDrawerItems = listOf(
    OtherConstants.SETTING_MY_ACCOUNT,
    OtherConstants.SETTING_MY_SUBSCRIPTION,
    OtherConstants.SETTING_SHARE_WITH_FRIENDS,
    OtherConstants.SETTING_NOTIFICATION,
    OtherConstants.SETTING_TNC,
    OtherConstants.SETTING_PRIVACY,
    OtherConstants.SETTING_BLOG,
    OtherConstants.SETTING_LINK_TREE,
    OtherConstants.SETTING_FAQ,
    OtherConstants.SETTING_RATE_US,
    OtherConstants.SETTING_SURVEY,
    OtherConstants.SETTING_SUPPORT,
    OtherConstants.SETTING_LOGOUT
).map { NavigationItem(it) }

@Composable
fun navigationDrawerContent(
    drawerState: DrawerState,
    navItems: List<NavigationItem>,
    rootState: State<HomeScreenState>,
    scope: CoroutineScope,
    activity: MainActivity,
    context: Context,
    insightsViewModel: PerformanceViewModel,
    todayViewModel: TodayViewModel,
    bodyMainViewModel: BodySectionViewModel,
    isCurrentlyPlayingLiveMusic: MutableState<Boolean>,
    isFreezeStreakCalled: MutableState<Boolean>
) {
    NavDrawerSheet(
        drawerState, navItems, rootState, scope, activity, context,
        insightsViewModel, todayViewModel, bodyMainViewModel,
        isCurrentlyPlayingLiveMusic, isFreezeStreakCalled
    )()
}

fun navDrawerClose(scope: CoroutineScope, drawerState: DrawerState) {
    scope.launch { drawerState.close() }
}

/** Closes the drawer and opens what the item names; Logout signs out and resets the screens' state. */
fun navDrawerItemClick(
    scope: CoroutineScope,
    activity: MainActivity,
    context: Context,
    drawerState: DrawerState,
    insightsViewModel: PerformanceViewModel,
    todayViewModel: TodayViewModel,
    bodyMainViewModel: BodySectionViewModel,
    isCurrentlyPlayingLiveMusic: MutableState<Boolean>,
    isFreezeStreakCalled: MutableState<Boolean>,
    rootState: State<HomeScreenState>,
    it: NavigationItem
) {
    navDrawerClose(scope, drawerState)
    activity.eventHelper.buttonClickedEvent(it.title, "Navigation Drawer")
    val navController = activity.navController
    when (it.title) {
        OtherConstants.SETTING_MY_ACCOUNT -> navController.safeNavigate(Screens.ProfileEditScreen)
        OtherConstants.SETTING_MY_SUBSCRIPTION -> navController.safeNavigate(Screens.MySubscriptionMainScreen)
        OtherConstants.SETTING_SHARE_WITH_FRIENDS -> navController.safeNavigate(Screens.ReferralScreen())
        OtherConstants.SETTING_NOTIFICATION -> navController.safeNavigate(Screens.NotificationPreferences())
        OtherConstants.SETTING_RATE_US ->
            openExternal(context, Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${context.packageName}")))
        OtherConstants.SETTING_SUPPORT ->
            openExternal(context, Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")).putExtra(Intent.EXTRA_SUBJECT, "Support"))
        OtherConstants.SETTING_LOGOUT -> {
            Log.d(TAG, "Logout of ${rootState.value.currentUser.uuid}")
            isCurrentlyPlayingLiveMusic.value = false
            isFreezeStreakCalled.value = false
            activity.rootViewModel.logout(activity)
            insightsViewModel.onEvent(PerformanceEvents.ResetState)
            activity.rootViewModel.resetStates()
            todayViewModel.resetStates()
            bodyMainViewModel.onEvent(BodySectionEvents.ResetState)
        }
        else -> navController.safeNavigate(Screens.WebViewScreen)
    }
}

private fun openExternal(context: Context, intent: Intent) {
    try {
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    } catch (e: ActivityNotFoundException) {
        Log.w(TAG, "No app for $intent")
    }
}

/**
 * The main screen: the tab bar, the navigation graph with the activity's callbacks, the mini
 * player while a track is loaded and the verification sheet while it is asked for.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun mainScreenContent(
    activity: MainActivity,
    typography: Typography,
    drawerState: DrawerState,
    meditationViewModel: MeditationViewModel,
    sleepViewModel: SleepViewModel,
    bodyMainViewModel: BodySectionViewModel,
    insightsViewModel: PerformanceViewModel,
    todayViewModel: TodayViewModel,
    rootState: State<HomeScreenState>,
    isCurrentlyPlayingLiveMusic: MutableState<Boolean>,
    context: Context,
    internetState: State<NetworkConnectionManager.Status>,
    courseAdsParam: MutableState<String>,
    observedPlayedMusic: State<CurrentPlayingMusic>,
    isVerificationBoxShow: MutableState<Boolean>,
    currentBackStackEntry: State<NavBackStackEntry?>,
    isFreezeStreakCalled: MutableState<Boolean>
) {
    val scope = rememberCoroutineScope()
    val currentDestination = currentBackStackEntry.value?.destination
    val isOnHome = currentDestination?.route?.contains(Screen.HOME.route) == true
    val isTrackLoaded = observedPlayedMusic.value.musicName.isNotEmpty()
    val inAppUpdateHelper = activity.inAppUpdateHelper

    // On Home, a signed-in user without a phone number or email is asked to add it, once.
    LaunchedEffect(rootState.value.currentUser, isOnHome) {
        if (isOnHome && activity.rootViewModel.needsVerification()) {
            isVerificationBoxShow.value = true
        }
    }

    Scaffold(
        bottomBar = { NavBarVisibilityContent(currentDestination, activity, typography)() },
        containerColor = darkBackground
    ) { paddingValues ->
        BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
            LevelNavGraph(
                courseAdParam = courseAdsParam.value,
                inAppUpdateHelper = inAppUpdateHelper,
                updateAvailable = inAppUpdateHelper.updateAvailable.value,
                isAffirmationVisited = false,
                updateProgress = inAppUpdateHelper.updateProgress.intValue,
                musicPadding = if (isTrackLoaded) 64.dp else 0.dp,
                eventHelper = activity.eventHelper,
                navController = activity.navController,
                switchTabs = { tab -> NavTabClickHandler(currentDestination, tab, activity)() },
                openNavigationBar = { scope.launch { drawerState.open() } },
                userData = rootState.value.currentUser,
                intent = activity.intent,
                onEvents = activity.rootViewModel::onEvent,
                state = rootState.value,
                callDeeplinkAnalysis = { activity.eventHelper.logEvent("deeplink_opened", mapOf("deeplink" to it)) },
                meditationViewModel = meditationViewModel,
                sleepViewModel = sleepViewModel,
                bodySectionViewModel = bodyMainViewModel,
                insightsViewModel = insightsViewModel,
                todayViewModel = todayViewModel,
                bottomPadding = paddingValues.calculateBottomPadding(),
                isDrawerOpen = drawerState.isOpen,
                closeDrawer = { navDrawerClose(scope, drawerState) },
                isNetworkConnected = internetState.value == NetworkConnectionManager.Status.Available ||
                    activity.isNetworkAvailable(context),
                isLoggedIn = activity.rootViewModel.isUserLoggedIn(),
                reloadStreakCommitmentData = { insightsViewModel.onEvent(PerformanceEvents.LoadStreakLeaderboard) },
                checkIfOnboardingTagsAreSaved = { activity.rootViewModel.checkIfOnboardingTagsAreSaved() },
                noInternet = { Log.d(TAG, "No internet at start") },
                getTodaysTaskList = { todayViewModel.getTodaysTaskList() },
                toggleTasksSheetVisibility = { Log.d(TAG, "Tasks are listed on Today") },
                toggleRecommendationSheetVisibility = { Log.d(TAG, "Recommendations are listed on Today") },
                todayRecommendations = emptyList(),
                reloadIapsData = { todayViewModel.getTodaysTaskList() },
                onCourseAdSkipped = { courseAdsParam.value = "" },
                onUacDeeplinkFound = UpdateUacParamsHandler(activity),
                metaCourseAdParamFound = MetaAdParamHandler(activity)
            )

            AnimatedVisibility(
                visible = isTrackLoaded,
                modifier = Modifier.align(Alignment.BottomCenter),
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                BottomPlayerContent(
                    this@BoxWithConstraints,
                    paddingValues,
                    typography,
                    observedPlayedMusic,
                    activity,
                    scope,
                    context,
                    isCurrentlyPlayingLiveMusic
                )(this)
            }

            val localDensity = LocalDensity.current
            val columnHeightPx = remember { mutableFloatStateOf(0f) }
            val columnHeightDp = remember { mutableStateOf(0.dp) }
            val relocationRequester = remember { BringIntoViewRequester() }
            AnimatedVisibility(visible = isVerificationBoxShow.value) {
                VerificationSheet(
                    activity,
                    rootState,
                    localDensity,
                    columnHeightPx,
                    columnHeightDp,
                    typography,
                    relocationRequester,
                    scope,
                    context,
                    isVerificationBoxShow
                )(this)
            }
        }
    }
}
