/*
 * Lays out the main screen and wires up the navigation drawer. mainScreenContent places the nav
 * graph in a Scaffold with a bottom bar and leaves 64 dp below it for the mini player while a
 * track is loaded. It stacks the player, two Today sheets and the verification sheet on top of the
 * graph. The sheets' visibility lives in remembered booleans that the graph toggles through
 * callbacks, and a sheet only shows while a home route is current. navDrawerItemClick closes the
 * drawer first, then either navigates or, for logout, clears the shared flags and resets the view
 * models.
 */
package level.game

import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.DrawerState
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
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
import level.game.level_core.ui.activityCardBackgroundColor
import level.game.level_core.ui.darkBackground
import level.game.utils.LevelNavGraph
import level.game.utils.NavigationItem
import level.game.utils.PlainButton
import level.game.utils.TodayItem

/**
 * Built once when the file loads: each settings title becomes a NavigationItem through its
 * constructor. The same titles are the keys navDrawerItemClick matches on.
 */
val navDrawerItems = with(OtherConstants) {
    listOf(
        SETTING_MY_ACCOUNT, SETTING_MY_SUBSCRIPTION, SETTING_SHARE_WITH_FRIENDS, SETTING_NOTIFICATION, SETTING_TNC,
        SETTING_PRIVACY, SETTING_BLOG, SETTING_LINK_TREE, SETTING_FAQ, SETTING_RATE_US, SETTING_SURVEY,
        SETTING_SUPPORT, SETTING_LOGOUT
    ).map(::NavigationItem)
}

/**
 * Builds a NavDrawerSheet from these same arguments and invokes it at once, so its content is
 * emitted into the caller's composition.
 */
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
) = NavDrawerSheet(
    drawerState, navItems, rootState, scope, activity, context,
    insightsViewModel, todayViewModel, bodyMainViewModel, isCurrentlyPlayingLiveMusic, isFreezeStreakCalled
)()

/**
 * Closing the drawer animates and suspends, so it is launched in the given scope, and this
 * function returns before the drawer has finished closing.
 */
fun navDrawerClose(scope: CoroutineScope, drawerState: DrawerState) {
    scope.launch { drawerState.close() }
}

/**
 * Matches the item by its title string. Every title without its own branch (TNC, privacy, blog,
 * link tree, FAQ, rate us, survey, support) opens a WebViewScreen that is given that title.
 */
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
    // The close is launched before any navigation, so the drawer animates shut while the new
    // screen opens.
    navDrawerClose(scope, drawerState)
    val nav = activity.navController
    when (it.title) {
        OtherConstants.SETTING_MY_ACCOUNT -> nav.safeNavigate(Screens.ProfileEditScreen)
        OtherConstants.SETTING_MY_SUBSCRIPTION -> nav.safeNavigate(Screens.MySubscriptionMainScreen)
        OtherConstants.SETTING_SHARE_WITH_FRIENDS -> nav.safeNavigate(Screens.ReferralScreen())
        OtherConstants.SETTING_NOTIFICATION -> nav.safeNavigate(Screens.NotificationPreferences())
        // Logout clears the two shared flags and asks the root view model to log out. It then
        // resets the insights, root, today and body view models, in that order.
        OtherConstants.SETTING_LOGOUT -> {
            isCurrentlyPlayingLiveMusic.value = false
            isFreezeStreakCalled.value = false
            activity.rootViewModel.logout(activity)
            insightsViewModel.onEvent(PerformanceEvents.ResetState)
            activity.rootViewModel.resetStates()
            todayViewModel.resetStates()
            bodyMainViewModel.onEvent(BodySectionEvents.ResetState)
        }
        else -> nav.safeNavigate(Screens.WebViewScreen(it.title))
    }
}

/** A sheet over Today listing [title]'s [items] while [visible] and Today shows. */
@Composable
private fun BoxWithConstraintsScope.TodaySheet(
    title: String, visible: MutableState<Boolean>, isOnHome: Boolean, bottomPadding: Dp, items: @Composable ColumnScope.() -> Unit
) = AnimatedVisibility(visible.value && isOnHome, Modifier.align(Alignment.BottomCenter).padding(bottom = bottomPadding)) {
    // The column is capped at 360 dp and scrolls, so a long list stays within the cap.
    Surface(color = activityCardBackgroundColor) {
        Column(
            Modifier.fillMaxWidth().heightIn(max = 360.dp).verticalScroll(rememberScrollState()).padding(16.dp),
            Arrangement.spacedBy(12.dp)
        ) {
            Text(title)
            items()
            // Hide only clears the caller's flag, so the sheet stays hidden, even after a return
            // to Today, until the flag is toggled again.
            PlainButton("Hide") { visible.value = false }
        }
    }
}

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
    val destination = currentBackStackEntry.value?.destination
    // This is a substring match on the current route. A null destination counts as not home. Both
    // Today sheets and the verification check depend on this value.
    val isOnHome = destination?.route?.contains(Screen.HOME.route) == true
    // A track counts as loaded only when it has a non-empty name. The default CurrentPlayingMusic
    // has an empty name, so nothing counts as loaded at start.
    val isTrackLoaded = observedPlayedMusic.value.musicName.isNotEmpty()
    val update = activity.inAppUpdateHelper
    val vm = activity.rootViewModel
    // Both sheet flags live here rather than inside the graph, so toggles made from the graph
    // survive its recompositions. A flag set to true while off home stays set, and its sheet
    // appears once Today is current again.
    val tasksSheet = remember { mutableStateOf(false) }
    val recommendationsSheet = remember { mutableStateOf(false) }
    val tasks by todayViewModel.tasks.collectAsState()
    val recommendations by todayViewModel.recommendations.collectAsState()
    // For example, any loaded track reserves 64 dp below the graph, and an empty name reserves 0
    // dp. LevelNavGraph receives the same value.
    val musicPadding = if (isTrackLoaded) 64.dp else 0.dp
    // Re-runs whenever the user object or the home status changes. It only ever raises the flag,
    // so hiding is left to the verification flow, such as the verify callback in
    // verificationSheetBody.
    LaunchedEffect(rootState.value.currentUser, isOnHome) {
        if (isOnHome && vm.needsVerification()) isVerificationBoxShow.value = true
    }
    // The Scaffold's inner padding is not applied to the graph. Only its bottom value is passed
    // on: to the graph as bottomPadding, and to the player and the sheets. The graph treats the
    // network as up if either the manager reports Available or the activity's direct check
    // succeeds. Skipping a course ad clears courseAdsParam, pops one entry, then opens onboarding.
    Scaffold(bottomBar = { NavBarVisibilityContent(destination, activity, typography)() }, containerColor = darkBackground) { padding ->
        BoxWithConstraints(Modifier.fillMaxSize()) {
            // The graph ends above the mini player, so it covers no screen's controls.
            BoxWithConstraints(Modifier.padding(bottom = musicPadding)) { LevelNavGraph(
                courseAdParam = courseAdsParam.value,
                inAppUpdateHelper = update,
                updateAvailable = update.updateAvailable.value,
                isAffirmationVisited = false,
                updateProgress = update.updateProgress.intValue,
                musicPadding = musicPadding,
                eventHelper = activity.eventHelper,
                navController = activity.navController,
                switchTabs = { NavTabClickHandler(destination, it, activity)() },
                openNavigationBar = { scope.launch { drawerState.open() } },
                userData = rootState.value.currentUser,
                intent = activity.intent,
                onEvents = {},
                state = rootState.value,
                callDeeplinkAnalysis = vm::callDeeplinkAnalysis,
                meditationViewModel = meditationViewModel,
                sleepViewModel = sleepViewModel,
                bodySectionViewModel = bodyMainViewModel,
                insightsViewModel = insightsViewModel,
                todayViewModel = todayViewModel,
                bottomPadding = padding.calculateBottomPadding(),
                isDrawerOpen = drawerState.isOpen,
                closeDrawer = { navDrawerClose(scope, drawerState) },
                isNetworkConnected = internetState.value == NetworkConnectionManager.Status.Available ||
                    activity.isNetworkAvailable(context),
                isLoggedIn = vm.isUserLoggedIn(),
                reloadStreakCommitmentData = { insightsViewModel.onEvent(PerformanceEvents.LoadStreakLeaderboard) },
                checkIfOnboardingTagsAreSaved = vm::checkIfOnboardingTagsAreSaved,
                noInternet = {},
                getTodaysTaskList = todayViewModel::getTodaysTaskList,
                toggleTasksSheetVisibility = { tasksSheet.value = !tasksSheet.value },
                toggleRecommendationSheetVisibility = { recommendationsSheet.value = !recommendationsSheet.value },
                todayRecommendations = recommendations,
                reloadIapsData = todayViewModel::getTodaysTaskList,
                onCourseAdSkipped = {
                    courseAdsParam.value = ""
                    activity.navController.run { popBackStack(); safeNavigate(Screens.OnboardingParent) }
                },
                onUacDeeplinkFound = UpdateUacParamsHandler(activity),
                metaCourseAdParamFound = MetaAdParamHandler(activity)
            ) }
            // Drawn after the graph in the same box and anchored to the bottom, so the player
            // covers the 64 dp gap reserved below the graph.
            AnimatedVisibility(isTrackLoaded, Modifier.align(Alignment.BottomCenter)) {
                BottomPlayerContent(
                    this@BoxWithConstraints, padding, typography, observedPlayedMusic, activity, scope, context,
                    isCurrentlyPlayingLiveMusic
                )(this)
            }
            // Read once per composition and passed to every TodayItem in both sheets.
            val isPremium = activity.levelContext.isCurrentUserPremium.value
            // Each item's callback hides its own sheet, so opening a task closes the list. Null
            // titles show as empty strings.
            TodaySheet("Today's tasks", tasksSheet, isOnHome, padding.calculateBottomPadding()) {
                tasks.forEach {
                    TodayItem(it.title.orEmpty(), it.activityId, it.category, it.categoryId, activity.eventHelper, activity.navController, isPremium) { tasksSheet.value = false }
                }
            }
            TodaySheet("Recommended for you", recommendationsSheet, isOnHome, padding.calculateBottomPadding()) {
                recommendations.forEach {
                    TodayItem(it.name.orEmpty(), it.id, it.category, it.categoryId, activity.eventHelper, activity.navController, isPremium) { recommendationsSheet.value = false }
                }
            }
            // The height holders and the bring-into-view requester are remembered inside the
            // animated content, so they start over at 0f and 0.dp each time the sheet reappears.
            AnimatedVisibility(isVerificationBoxShow.value) {
                VerificationSheet(
                    activity, rootState, LocalDensity.current, remember { mutableFloatStateOf(0f) },
                    remember { mutableStateOf(0.dp) }, typography, remember { BringIntoViewRequester() }, scope, context,
                    isVerificationBoxShow
                )(this)
            }
        }
    }
}
