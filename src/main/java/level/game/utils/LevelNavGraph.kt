/*
 * Builds the app's navigation graph: one NavHost that starts at the splash screen and registers
 * its destinations either directly with composable<Route> or through feature builder functions
 * such as sleepNavGraph and bodyNavigation. The caller creates the shared view models, padding
 * values, user data and home state, and they are passed down unchanged, so screens on different
 * routes read and change the same meditation, sleep, body, insights and today instances. Caller
 * callbacks are forwarded to the screens that need them, and some are wrapped to add a navigation
 * step. Screens move between one another only through the shared navController and the route types
 * in Screens.
 */
package level.game.utils

import android.annotation.SuppressLint
import android.content.Intent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.unit.Dp
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navDeepLink
import androidx.navigation.toRoute
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import level.game.event.HomeScreenEvents
import level.game.event.HomeScreenState
import level.game.feature_affirmation.affirmationNavigation
import level.game.feature_body.presentation.BodySectionViewModel
import level.game.feature_body.presentation.screens.bodyNavigation
import level.game.feature_coaches.coachNavigation
import level.game.feature_course_ad.presentation.courseAdNavigation
import level.game.feature_diary.presentation.diaryNavigation
import level.game.feature_gift_a_subscription.giftSubscriptionNavigation
import level.game.feature_group_meditation.groupMeditationNavigation
import level.game.feature_hall_of_fame.presentation.hallOfFameNavigation
import level.game.feature_iap.presentation.iapNavigation
import level.game.feature_media_player.video.ui.workoutVideoPlayerNavigation
import level.game.feature_mind.presentation.viewmodels.MeditationViewModel
import level.game.feature_my_account.ui.accountsNavigation
import level.game.feature_my_subscription.mySubscriptionNavigation
import level.game.feature_onboarding.presentation.onboardingNavigation
import level.game.feature_payments.paymentsNavigation
import level.game.feature_performance.presentation.PerformanceViewModel
import level.game.feature_post_activity.presentation.postActivityNavigation
import level.game.feature_post_activity.presentation.postWorkoutNavigation
import level.game.feature_profile.presentation.profileNavigation
import level.game.feature_reminder.presentation.reminderNavigation
import level.game.feature_sleep.sleepNavGraph
import level.game.feature_sleep.presentation.SleepViewModel
import level.game.feature_today.presentation.viewmodels.TodayViewModel
import level.game.feature_wisdom_stories.wisdomStoryNavigation
import level.game.feature_xp_shop.presentation.xpShopNavigation
import level.game.level_core.constants.Screens
import level.game.level_core.data.EventHelper
import level.game.level_core.domain.ActivityResponse
import level.game.level_core.domain.User
import level.game.level_core.extensions.safeNavigate
import level.game.navigation.BottomNavTabs
import level.game.utils.old_user_onboarding.oldOnboardingNav

/**
 * Screen names are held here as plain strings. Only the last entry is derived from a class: it is
 * the simple name of Screens.HomeScreen, which is "HomeScreen", so renaming that class updates
 * this entry. The other entries must be changed by hand whenever their routes are renamed.
 */
val screensToDisplayTabOn = listOf(
    "Mind",
    "BodyMainScreen",
    "SleepMainScreen",
    "Insights",
    Screens.HomeScreen()::class.java.simpleName,
)

/**
 * Callers must provide every view model and callback. None is created here, so the instances
 * passed in are the ones every destination shares. Several parameters only pass through to one
 * screen; for example, onEvents reaches only oldOnboardingNav and callDeeplinkAnalysis reaches
 * only the splash graph.
 */
@SuppressLint("UnusedContentLambdaTargetStateParameter")
@Suppress("NAME_SHADOWING")
@OptIn(ExperimentalAnimationApi::class, ExperimentalFoundationApi::class, ExperimentalComposeUiApi::class)
@Composable
fun BoxWithConstraintsScope.LevelNavGraph(
    courseAdParam: String,
    inAppUpdateHelper: InAppUpdateHelper,
    updateAvailable: Boolean,
    isAffirmationVisited: Boolean,
    updateProgress: Int,
    musicPadding: Dp,
    eventHelper: EventHelper,
    navController: NavHostController,
    switchTabs: (BottomNavTabs) -> Unit,
    openNavigationBar: () -> Unit,
    userData: User,
    intent: Intent,
    onEvents: (HomeScreenEvents) -> Unit,
    state: HomeScreenState,
    callDeeplinkAnalysis:(String) -> Unit,
    meditationViewModel: MeditationViewModel,
    sleepViewModel: SleepViewModel,
    bodySectionViewModel: BodySectionViewModel,
    insightsViewModel: PerformanceViewModel,
    todayViewModel: TodayViewModel,
    bottomPadding:Dp,
    isDrawerOpen: Boolean,
    closeDrawer: () -> Unit,
    isNetworkConnected: Boolean,
    isLoggedIn: Boolean,
    reloadStreakCommitmentData: () -> Unit,
    checkIfOnboardingTagsAreSaved: () -> Unit,
    noInternet: () -> Unit,
    getTodaysTaskList:()->Unit,
    toggleTasksSheetVisibility:()->Unit,
    toggleRecommendationSheetVisibility:()->Unit,
    todayRecommendations:List<ActivityResponse>,
    reloadIapsData:()->Unit,
    onCourseAdSkipped:(String)->Unit,
    onUacDeeplinkFound:(String,String,String)->Unit,
    metaCourseAdParamFound:(String,String)->Unit
) {
    // The scope is built on every call of this composable without remember, and only the splash
    // graph receives it. Any coroutine launched through it runs on the main dispatcher.
    val coroutineScope = CoroutineScope(Dispatchers.Main)

    // The start destination is always SplashScreen, so every cold start passes through the splash
    // graph first. That graph is handed the intent, login state and network state so that it can
    // pick the next route.
    NavHost(
        navController = navController,
        startDestination = Screens.SplashScreen,
        modifier = Modifier
            .semantics {
                // Test tags set on nodes below this one are exposed as view resource IDs, which
                // lets UI Automator based tests find Compose elements by tag.
                testTagsAsResourceId = true
            }
        ){
        // The noInternet wrapper first runs the caller's callback and then pushes
        // ServerFailureScreen. That screen's retry action navigates back to SplashScreen, so a
        // failed start loops splash → failure → splash until the network check passes.
        splashScreenNavigation(
                navController = navController,
                scope = coroutineScope,
                eventHelper = eventHelper,
                intent = intent,
                isLoggedIn = isLoggedIn,
                onUacDeeplinkFound = onUacDeeplinkFound ,
                callDeeplinkAnalysis = callDeeplinkAnalysis,
                courseAdParam = courseAdParam,
                isNetworkConnected = isNetworkConnected,
                state = state,
                noInternet = {
                    noInternet()
                    navController.navigate(route = Screens.ServerFailureScreen())
                },
                metaCourseAdParamFound = metaCourseAdParamFound
            )
        // The backStackEntry parameter is unused, and the screen gets the controller itself as
        // onNavigate.
        composable<Screens.JourneyScreen> { backStackEntry ->

            JourneyScreen(
                eventHelper = eventHelper,
                onNavigate = navController
            )
        }

        // The skip callback forwards the string it receives unchanged to the caller's
        // onCourseAdSkipped.
        courseAdNavigation(
            eventHelper = eventHelper,
            navHostController = navController,
            onCourseAdSkipped = {
                onCourseAdSkipped(it)
            }
        )

        // After the rating step, Next always pushes NotificationPreferences with its default
        // arguments.
        composable<Screens.JourneyRatingPage> { backStackEntry ->

            JourneyRatingPage(
                eventHelper = eventHelper,
                onNextClick = {
                    navController.navigate(
                        route = Screens.NotificationPreferences(),
                    )
                }
            )
        }

        // The custom enter and exit animations apply only to this route. Other directly registered
        // destinations use the NavHost defaults.
        composable<Screens.OnbDfadScreen>(
            enterTransition = { enterTransitionLevel() },
            exitTransition = { exitTransitionLevel() }
        ){ backStackEntry ->

            todayViewModel.setOriginalTasksList()
            // Both setters are called in the destination's body, not in an effect, so they run
            // again on every recomposition of this destination. Each run happens before the two
            // flows below are collected.
            todayViewModel.setPlaceholderTaskList()

            // Both lists are collected with an empty initial value, so the first frame renders
            // with no tasks until the view model emits. The screen's onDiGoIt callback reloads
            // tasks through todayViewModel itself, not through the getTodaysTaskList parameter of
            // LevelNavGraph.
            OnbDfadScreen(
                originalTaskData = todayViewModel.originalTasksList.collectAsState(initial = emptyList()).value,
                eventHelper = eventHelper,
                onNavigate = navController,
                onDiGoIt = {
                    todayViewModel.getTodaysTaskList()
                },
                placeholderTaskData = todayViewModel.placeholderTaskList.collectAsState(initial = emptyList()).value
            )
        }

        // This screen receives only the controller and no event helper.
        composable<Screens.ProfileEditScreen> { backStackEntry ->

            ProfileEditScreen(
                navController = navController
            )
        }

        // The purchase routes come from the IAP feature module. reloadIapsData is not passed here;
        // it goes to the home screen instead.
        iapNavigation(
            navController = navController,
            eventHelper = eventHelper
        )



        // PurchasedIapDetails is registered here directly, outside iapNavigation.
        composable<Screens.PurchasedIapDetails> { backStackEntry ->

            PurchasedIapDetails(
                eventHelper = eventHelper,
                onNavigate = navController
            )
        }

        // The Mind tab is wrapped in AnimatedVisibility, so it appears and disappears according to
        // a transition state that an ancestor provides through LocalSharedVisibleState.
        composable<Screens.MindMainScreen> { backStackEntry ->
            AnimatedVisibility(
                visibleState = LocalSharedVisibleState.current,
                modifier = Modifier.fillMaxSize()
            ) {
                // The static flag is reset each time the visible content composes, before
                // MindMainScreen runs. Any analytics guarded by it can therefore fire again when
                // this tab is shown again.
                MeditationViewModel.analyticsTriggered = false
                // The meditation view model passed here is the caller's instance.
                // CategoryDetailsScreen and the workout screens receive the same one.
                MindMainScreen(
                    meditationViewModel = meditationViewModel,
                    musicPadding = musicPadding,
                    onEvent = eventHelper,
                    bottomPadding = bottomPadding,
                    navController = navController
                )
            }
        }

        // The sleep module receives its screens as composable lambdas, so it owns the routes while
        // the shared sleepViewModel and meditationViewModel stay owned by the caller.
        // SleepPlayerScreen and CategoryDetailsScreen are also registered directly further down
        // with the same arguments.
        sleepNavGraph(
            eventHelper = eventHelper,
            navController = navController,
            sleepMainScreen = {
                SleepMainScreen(
                    onEvent = eventHelper,
                    onNavigate = navController,
                    switchTabs = switchTabs,
                    sleepViewModel = sleepViewModel,
                    bottomPadding = bottomPadding,
                    state = state
                )
            },
            sleepPlayerScreen = {
                SleepPlayerScreen(
                    sleepViewModel = sleepViewModel,
                    eventHelper = eventHelper,
                    onNavigate = navController
                )
            },
            turnTimerScreen = {
                SleepTimerScreen(
                    sleepViewModel = sleepViewModel,
                    eventHelper = eventHelper,
                    onNavigate = navController
                )
            },
            sleepViewModel = sleepViewModel,
            bottomPadding = bottomPadding,
            categoryDetailsScreen = {
                CategoryDetailsScreen(
                    meditationViewModel = meditationViewModel,
                    eventHelper = eventHelper,
                    onNavigate = navController
                )
            }
        )

        // Body Activity
        bodyNavigation(
            bottomPadding = bottomPadding,
            eventHelper = eventHelper,
            bodySeeAllScreen = {
                BodySeeAllScreenRoot(
                    eventHelper = eventHelper,
                    onNavigate = navController
                )
            },
            bodyDetailScreen = {
                BodyDetailsScreen(
                    eventHelper = eventHelper,
                    onNavigate = navController
                )
            },
            bodyMainScreen = {
                BodyMainScreen(
                    eventHelper = eventHelper,
                    onNavigate = navController,
                     bottomPadding = bottomPadding,
                    bodySectionViewModel = bodySectionViewModel
                )
            },
            onNavigate = navController,
            workoutSeriesDetailsScreen = {
                WorkoutDetailsScreen(
                    eventHelper = eventHelper,
                    onNavigate = navController
                )
            },
            bodySectionVM = bodySectionViewModel
        )

        // Insights
        composable<Screens.InsightsParent> {
            // Insights is fed by the shared PerformanceViewModel, and reloadStreakCommitmentData
            // is forwarded so the screen can ask the caller to refresh streak data.
            InsightsParentScreen(
                bottomPadding = bottomPadding,
                onEvent = eventHelper,
                onNavigate = navController,
                performanceViewModel = insightsViewModel,
                userData = userData,
                state = state,
                reloadStreakCommitmentData = reloadStreakCommitmentData
            )
        }

        // home screen
        composable<Screens.HomeScreen> { backStackEntry ->
            // The diary shortcut opens the diary once, on this entry's first visit.
            LaunchedEffect(backStackEntry) {
                // The savedStateHandle belongs to this back stack entry, so the flag stored in it
                // lives as long as the entry does, including while the diary sits above it.
                val handle = backStackEntry.savedStateHandle
                // Worked case: the route arrives with isShortcutToDiary true and no flag, so the
                // flag is set and the diary opens. Going back returns to the same entry, the
                // effect key is unchanged and the flag is already true, so the diary is not opened
                // again.
                if (backStackEntry.toRoute<Screens.HomeScreen>().isShortcutToDiary && handle.get<Boolean>("diaryOpened") == null) {
                    // The flag is written before navigating, so a second run of this block for the
                    // same entry finds it already set.
                    handle["diaryOpened"] = true
                    navController.safeNavigate(Screens.DiaryParent)
                }
            }
            // The home screen receives the largest set of caller state, including update progress,
            // drawer state, sheet toggles and today's recommendations. All of these come from the
            // caller, so home owns none of them.
            HomeScreenRoot(
                reloadIapsData = reloadIapsData,
                todayViewModel = todayViewModel,
                homeScreenState = state,
                inAppUpdateHelper = inAppUpdateHelper,
                updateProgress = updateProgress,
                updateAvailable = updateAvailable,
                onEvent = eventHelper,
                userData = userData,
                bottomPadding = bottomPadding,
                isDrawerOpen = isDrawerOpen,
                closeDrawer = closeDrawer,
                toggleRecommendationsSheetVisibility = { toggleRecommendationSheetVisibility()},
                todayRecommendations = todayRecommendations,
                navController = navController,
                getTodaysTaskList = getTodaysTaskList,
                toggleTasksSheetVisibility= toggleTasksSheetVisibility,
                openNavigationBar = openNavigationBar,
                checkIfOnboardingTagsAreSaved = checkIfOnboardingTagsAreSaved,
            )
        }
        // The ad screen receives the caller's userData directly.
        composable<Screens.HonestAdScreen> {
            HonestAdScreen(
                userData = userData,
                eventHelper = eventHelper,
                navController = navController,
            )
        }
        // The notification prompt reads the shared HomeScreenState.
        composable<Screens.TurnOnNotifScreen> { backstackEntry ->
            TurnOnNotifScreen(
                state = state,
                eventHelper = eventHelper,
                onNavigate = navController
            )
        }

        // HowToUse takes a single trailing callback, which pushes OnbDfadScreen with its default
        // arguments.
        composable<Screens.HowToUse> { backstackEntry ->
            HowToUse{
                // popUpTo with inclusive set removes entries up to and including the matching one,
                // so that the matched entry is not left below the new screen.
                navController.navigate(Screens.OnbDfadScreen()){
                    popUpTo(Screens.HowToUse().toString()){
                        inclusive = true
                    }
                }
            }
        }

        // The trial screen gets userData so it can render from the current user.
        composable<Screens.SevenDayFreeTrialScreen> {
            SevenDayFreeTrialScreen(
                userData = userData,
                navController = navController,
                eventHelper = eventHelper
            )
        }

        // This is the journey intro. JourneyScreen and JourneyRatingPage are registered separately
        // above.
        composable<Screens.JourneyIntroScreen> {
            JourneyIntroScreen(
                eventHelper = eventHelper,
                onNavigate = navController
            )
        }

        // NotificationPreferences is the route that JourneyRatingPage pushes on Next.
        composable<Screens.NotificationPreferences> {
            NotificationPreferences(
                eventHelper = eventHelper,
                onNavigate = navController
            )
        }

        // The gift subscription routes need only the event helper and the controller.
        giftSubscriptionNavigation(eventHelper = eventHelper, navHostController = navController)
        // The legacy onboarding graph is the only one here that gets onEvents, so it reports
        // through HomeScreenEvents rather than EventHelper.
        oldOnboardingNav(
            navController = navController,
            state = state,
            onEvents = onEvents
        )

        // The community screen is a plain destination with no shared state.
        composable<Screens.WhatsappCommunityScreen> { backStackEntry ->

            WhatsappCommunityScreen(
                eventHelper = eventHelper,
                onNavigate = navController
            )
        }
        // SeeAllScreen is registered directly; the body module has its own see-all screen.
        composable<Screens.SeeAllScreen> { backStackEntry ->

            SeeAllScreen(
                eventHelper = eventHelper,
                onNavigate = navController
            )
        }
        // The hall-of-fame routes come from their module. The profile route is also registered
        // directly near the end.
        hallOfFameNavigation(
            navHostController = navController,
            eventHelper = eventHelper
        )

        // The widget info screen shares the caller's todayViewModel, so task changes made there
        // are seen by home.
        composable<Screens.WidgetInfoScreen> { backStackEntry ->
            WidgetInfoScreen(
                eventHelper = eventHelper,
                onNavigate = navController,
                todayViewModel = todayViewModel
            )
        }

        // The download routes are registered through a builder that takes the controller and the
        // event helper.
        downloadsNavigation(
            navHostController = navController,
            eventHelper = eventHelper
        )

        // This destination passes the same arguments as the categoryDetailsScreen lambda given to
        // sleepNavGraph.
        composable<Screens.CategoryDetailsScreen> { backStackEntry  ->
            CategoryDetailsScreen(
                meditationViewModel = meditationViewModel,
                eventHelper = eventHelper,
                onNavigate = navController
            )
        }

        // The language details screen receives the controller under the name navController.
        composable<Screens.LanguageDetailsScreen> { backStackEntry  ->
            LanguageDetailsScreen(
                eventHelper = eventHelper,
                navController = navController
            )
        }

        // The affirmation flow can refresh today's tasks by calling back into the caller's
        // getTodaysTaskList.
        affirmationNavigation(
            eventHelper = eventHelper,
            navController = navController,
            getTodaysTaskList = { getTodaysTaskList() }
        )

        // The breathwork routes are registered through a builder that takes the event helper and
        // the controller.
        breathworkNavigation(
            eventHelper = eventHelper,
            navController = navController
        )



        // ServerFailureScreen is the target of the splash noInternet wrapper.
        composable<Screens.ServerFailureScreen> {
            ServerFailureScreen {
                // Retry pushes SplashScreen without popping, so each retry adds a new splash entry
                // above the failure screen.
                navController.navigate(Screens.SplashScreen)
            }
        }

        // The diary routes include Screens.DiaryParent, which the home shortcut above opens.
        diaryNavigation(
            navHostController = navController,
            eventHelper = eventHelper
        )

        // The reminder routes are registered through their module.
        reminderNavigation(
            eventHelper = eventHelper,
            navHostController = navController
        )

        // SearchScreen names its controller parameter onNavigation rather than onNavigate.
        composable<Screens.SearchScreen> { backStackEntry  ->
            SearchScreen(
                eventHelper = eventHelper,
                onNavigation = navController
            )
        }

        // The personal coach screen takes the controller and the event helper.
        composable<Screens.PersonalCoachScreen> { backStackEntry ->
            PersonalCoachScreen(
                navController = navController,
                eventHelper = eventHelper
            )
        }



        // This destination's content lambda starts on the next line but is still the trailing
        // lambda of composable.
        composable<Screens.HistoryScreen>
        {
            HistoryScreen(
                eventHelper = eventHelper,
                onNavigate = navController
            )
        }

        // The streak leaderboard is a plain destination.
        composable<Screens.StreakLeaderboardScreen> {
            StreakLeaderboardScreen(
                eventHelper = eventHelper,
                navController = navController
            )
        }

        // Settings gets the controller and the event helper.
        composable<Screens.SettingsScreen> {
            SettingsScreen(
                eventHelper = eventHelper,
                navController = navController
            )
        }

        // The wisdom story routes get only the controller and no event helper.
        wisdomStoryNavigation(navHostController = navController)

        // WebViewScreen receives the event helper under the name onEvents.
        composable<Screens.WebViewScreen> {
            WebViewScreen(
                onEvents = eventHelper,
                navController = navController
            )
        }


        // coach
        coachNavigation(
            navHostController = navController,
            eventHelper = eventHelper
        )

        // CoachDetailsComposable returns a composable function, which is invoked immediately with
        // the AnimatedContentScope receiver and the back stack entry so that it can read its route
        // arguments.
        composable<Screens.CoachDetailsScreen> { backStackEntry ->
            CoachDetailsComposable(
                navController = navController,
                eventHelper= eventHelper
            )(this, backStackEntry)
        }

        // The subscription routes come from their module. MySubscriptionMainScreen is also
        // registered directly at the end.
        mySubscriptionNavigation(
            navHostController = navController,
            eventHelper = eventHelper
        )

        // The single meditation player routes are registered here.
        singleMeditationPlayerNavigation(
            navHostController = navController,
            eventHelper = eventHelper
        )

        // The series meditation player routes are registered here.
        seriesMeditationPlayerNavigation(
            navController = navController,
            eventHelper = eventHelper
        )

        // The onboarding module receives areOnboardingTagsSaved as read from state when this graph
        // was built, not as a live callback.
        onboardingNavigation(
            eventHelper = eventHelper,
            navController = navController,
            areOnboardingTagsSaved = state.areOnboardingTagsSaved
        )

        // The XP shop routes are registered through their module.
        xpShopNavigation(
            eventHelper = eventHelper,
            navHostController = navController,
        )

        // Like the coach details route, this invokes the returned destination function with the
        // scope and the entry.
        composable<Screens.ReferralScreen> { navBackStackEntry ->
            ReferralScreenDestination(
                navController = navController,
                eventHelper = eventHelper
            )(this, navBackStackEntry)
        }

        // The cash reward route renders the UPI transaction destination, invoked the same way.
        composable<Screens.CashRewardScreen> { navBackStackEntry ->
            UpiTransactionDestination(
                navController = navController,
                eventHelper = eventHelper
            )(this, navBackStackEntry)
        }

        // The payment history screen is called directly, not through a returned destination
        // function.
        composable<Screens.ReferralPaymentHistory> { navBackStackEntry ->
            ReferralPaymentHistory(
                navController = navController,
                eventHelper = eventHelper
            )
        }

        // The referred user screen takes the controller and the event helper.
        composable<Screens.ReferredScreen> {
            ReferredScreen(navController = navController, eventHelper = eventHelper)
        }

        // The account routes need only the controller.
        accountsNavigation(
            navController = navController
        )

        // The profile routes take the event helper and the controller.
        profileNavigation(
            eventHelper = eventHelper,
            navController = navController
        )

        // The module receives todayViewModel.completedCount, not the view model. Its reload
        // callback asks the shared today view model to recompute the completed count after an
        // activity.
        postActivityNavigation(
            todayViewModel = todayViewModel.completedCount,
            eventHelper = eventHelper,
            onNavigate = navController,
            reloadCountData = {
                todayViewModel.updateToCompletedTaskCount()
            }
        )

        // The post-workout routes are registered separately from the general post-activity ones.
        postWorkoutNavigation(
            eventHelper = eventHelper,
            onNavigate = navController
        )

        // The workout series details screen shares both the body and meditation view models with
        // the tabs.
        composable<Screens.WorkoutSeriesDetailsScreen> { backStackEntry ->
            WorkoutSeriesDetailsScreen(
                eventHelper = eventHelper,
                onNavigate = navController,
                bodyVm = bodySectionViewModel,
                meditationViewModel = meditationViewModel
            )
        }

        // This four-argument WorkoutDetailsScreen call is a separate registration from the
        // two-argument one given to bodyNavigation.
        composable<Screens.WorkoutDetailsScreen> { backStackEntry ->
            WorkoutDetailsScreen(
                eventHelper = eventHelper,
                onNavigate = navController,
                bodyVm = bodySectionViewModel,
                meditationViewModel = meditationViewModel
            )
        }

        // The workout video player routes come from the media player module.
        workoutVideoPlayerNavigation(
            eventHelper = eventHelper,
            onNavigate = navController
        )

        // Favorites is a plain destination.
        composable<Screens.FavoritesScreen> { backStackEntry ->
            FavoritesScreen(
                eventHelper = eventHelper,
                onNavigate = navController
            )
        }

        // musicNavigation takes its main screen as a trailing composable lambda, which applies
        // musicPadding to it.
        musicNavigation(
            musicPadding = musicPadding,
            eventHelper = eventHelper,
            navController = navController
        ){
            MusicMainScreen(
                musicPadding = musicPadding,
                onEvent = eventHelper,
                onNavigate = navController
            )
        }

        // This route can also be opened from an external URI matching the pattern below.
        composable<Screens.MusicPlayerScreen>(
            deepLinks = listOf(
                navDeepLink {
                    // The path segment comes from the route object's toString, so a change to that
                    // type's string form changes which links match. The {openAt} segment is filled
                    // from the incoming URI.
                    this.uriPattern = "android-app://app.level.meditation/${Screens.MusicPlayerScreen()}/{openAt}"
                }
            )
        ){
            // The music player resolves its own arguments from the entry.
            MusicPlayerScreen(
                eventHelper = eventHelper,
                navController = navController
            )
        }

        // This direct registration renders the player with the same shared sleepViewModel that the
        // sleep graph uses.
        composable<Screens.SleepPlayerScreen> { backStackEntry ->
            SleepPlayerScreen(
                sleepViewModel = sleepViewModel,
                eventHelper = eventHelper,
                onNavigate = navController
            )
        }

        // The group meditation routes are registered here. The waiting and chat screens follow
        // directly.
        groupMeditationNavigation(
            eventHelper = eventHelper,
            navController = navController
        )

        // The waiting screen needs only the controller.
        composable<Screens.GroupMeditationWaitingScreen> {
            GroupMeditationWaitingScreen(navController = navController)
        }

        // The chat screen needs only the controller.
        composable<Screens.GroupMediationChatScreen> {
            GroupMediationChatScreen(navController = navController)
        }

        // The XpRewardScreen route renders BodyXpRewardScreen.
        composable<Screens.XpRewardScreen> { backStackEntry ->
            BodyXpRewardScreen(
                onNavigate = navController,
                onEvent = eventHelper
            )
        }

        // The payment routes are registered through their module.
        paymentsNavigation(
            eventHelper = eventHelper,
            navController = navController
        )

        // The hall-of-fame profile is registered outside hallOfFameNavigation.
        composable<Screens.HallOfFameProfileScreen> {
            HallOfFameProfile(
                navController = navController,
                eventHelper = eventHelper
            )
        }

        // This is the last directly registered route. It renders MySubscriptionScreen with the
        // controller and the event helper.
        composable<Screens.MySubscriptionMainScreen> { backStackEntry ->
            MySubscriptionScreen(
                navController = navController,
                eventHelper = eventHelper
            )
        }
    }
}
