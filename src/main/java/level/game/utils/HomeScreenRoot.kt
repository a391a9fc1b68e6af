/*
 * Draws the Today tab as a PlainScreen column. Tasks, IAP banners and loaded recommendations come
 * from TodayViewModel flows, while the quote, update state and callbacks come in as parameters.
 * Every list row goes through TodayItem, which opens activity details with the premium flag read
 * from levelContext. On first composition the screen refreshes the onboarding-tags flag and
 * requests the task list.
 */
package level.game.utils

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.navigation.NavHostController
import level.game.event.HomeScreenState
import level.game.feature_today.presentation.viewmodels.TodayViewModel
import level.game.level_core.components.LevelUserType
import level.game.level_core.data.EventHelper
import level.game.level_core.domain.ActivityResponse
import level.game.level_core.domain.User
import level.game.level_core.extensions.navigateToActivityDetails
import level.game.ui.rememberTodayCardState
import unnamed.levelContext

/** An activity of Today's lists: a tap opens it as Today does, then runs [onOpened]. */
@Composable
internal fun TodayItem(
    label: String, id: Any?, category: String?, categoryId: Int?, eventHelper: EventHelper,
    navController: NavHostController, isPremium: Boolean, onOpened: () -> Unit = {},
) = Text(label, Modifier.clickable {
    // Only rows with both an id and a categoryId navigate. A null category is passed as an empty
    // activity type.
    if (id != null && categoryId != null) navigateToActivityDetails(
        eventHelper = eventHelper, fromWebView = true, openedFrom = "Today", selectedActivityType = category.orEmpty(),
        navController = navController, isCurrentUserPremium = isPremium, activityID = "$id", categoryId = categoryId
    )
    // onOpened runs on every tap, including taps that did not navigate.
    onOpened()
})

/** The Today screen: today's tasks, the recommended activities, this user's IAP card and the store's update offer. */
@Composable
fun HomeScreenRoot(
    reloadIapsData: () -> Unit,
    todayViewModel: TodayViewModel,
    homeScreenState: HomeScreenState,
    inAppUpdateHelper: InAppUpdateHelper,
    updateProgress: Int,
    updateAvailable: Boolean,
    onEvent: EventHelper,
    userData: User,
    bottomPadding: Dp,
    isDrawerOpen: Boolean,
    closeDrawer: () -> Unit,
    toggleRecommendationsSheetVisibility: () -> Unit,
    todayRecommendations: List<ActivityResponse>,
    navController: NavHostController,
    getTodaysTaskList: () -> Unit,
    toggleTasksSheetVisibility: () -> Unit,
    openNavigationBar: () -> Unit,
    checkIfOnboardingTagsAreSaved: () -> Unit,
) {
    // One premium flag decides both the user type handed to the IAP card and the value each row
    // passes on when it opens an activity.
    val isPremium = levelContext().isCurrentUserPremium.value
    val tasks by todayViewModel.tasks.collectAsState()
    val completedCount by todayViewModel.completedCount.collectAsState()
    val iaps by todayViewModel.iapBanners.collectAsState()
    val loaded by todayViewModel.recommendations.collectAsState()
    // The card state may come back null, and then no card is drawn.
    val iapCard = rememberTodayCardState(if (isPremium) LevelUserType.PREMIUM else LevelUserType.FREE, iaps, 0)
    // Keyed on Unit, so both calls run once each time the screen enters composition, in this
    // order.
    LaunchedEffect(Unit) {
        checkIfOnboardingTagsAreSaved()
        getTodaysTaskList()
    }
    // Back is intercepted only while the drawer is open, and then it just closes the drawer.
    BackHandler(isDrawerOpen, closeDrawer)

    // The local helper captures onEvent, navController and isPremium, so every row opens
    // activities the same way.
    @Composable
    fun Item(label: String, id: Any?, category: String?, categoryId: Int?) =
        TodayItem(label, id, category, categoryId, onEvent, navController, isPremium)

    PlainScreen("Today", eventHelper = onEvent, bottomPadding = bottomPadding) {
        PlainButton("Menu", openNavigationBar)
        if (homeScreenState.dailyInspirationQuote.isNotEmpty()) Text(homeScreenState.dailyInspirationQuote)
        if (updateAvailable) {
            // Below 100 the button starts or resumes the download and shows the percentage, for
            // example "Update (45%)". At 100, which the helper sets when the download finishes, it
            // installs instead.
            if (updateProgress < 100) PlainButton("Update ($updateProgress%)", inAppUpdateHelper::startUpdate)
            else PlainButton("Install update", inAppUpdateHelper::completeUpdate)
        }
        iapCard?.let {
            Card { Text("${it.title}: " + if (it.isPurchased()) "purchased" else UNPAID_NOTE) }
        }
        PlainButton("Reload offers", reloadIapsData)
        // The done count comes from its own flow, not from counting completed items in tasks.
        Text("Today's tasks: $completedCount of ${tasks.size} done")
        tasks.forEach { Item((if (it.isCompleted) "✓ " else "• ") + it.title.orEmpty(), it.activityId, it.category, it.categoryId) }
        PlainButton("All tasks", toggleTasksSheetVisibility)
        Text("Recommended for you")
        // The passed-in recommendations take priority. Only when that list is empty does the view
        // model's own list appear.
        todayRecommendations.ifEmpty { loaded }.forEach { Item(it.name.orEmpty(), it.id, it.category, it.categoryId) }
        PlainButton("All recommendations", toggleRecommendationsSheetVisibility)
    }
}
