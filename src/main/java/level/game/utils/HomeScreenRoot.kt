package level.game.utils

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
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

/**
 * The Today screen: today's tasks and completed count, the recommended activities, the IAP card
 * chosen for this user, and the in-app update offer when the store has one.
 */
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
    val isPremium = levelContext().isCurrentUserPremium.value
    val tasks by todayViewModel.tasks.collectAsState()
    val completedCount by todayViewModel.completedCount.collectAsState()
    val iaps by todayViewModel.iapBanners.collectAsState()
    val loadedRecommendations by todayViewModel.recommendations.collectAsState()
    val recommendations = todayRecommendations.ifEmpty { loadedRecommendations }
    val userType = if (isPremium) LevelUserType.PREMIUM else LevelUserType.FREE
    val iapCard = rememberTodayCardState(userType = userType, iapList = iaps, expandedVariationId = 0)

    LaunchedEffect(Unit) {
        checkIfOnboardingTagsAreSaved()
        todayViewModel.getTodaysTaskList()
    }
    BackHandler(enabled = isDrawerOpen) { closeDrawer() }

    fun openActivity(id: String, category: String?, categoryId: Int?) {
        if (id.isEmpty() || categoryId == null) return
        // fromWebView = true keeps Today on the back stack under the opened activity.
        navigateToActivityDetails(
            eventHelper = onEvent,
            fromWebView = true,
            openedFrom = "Today",
            selectedActivityType = category.orEmpty(),
            navController = navController,
            isCurrentUserPremium = isPremium,
            activityID = id,
            categoryId = categoryId
        )
    }

    PlainScreen("Today", eventHelper = onEvent, bottomPadding = bottomPadding) {
        userData.name?.takeIf { it.isNotBlank() }?.let { Text("Hi $it") }
        PlainButton("Menu", openNavigationBar)

        if (updateAvailable) {
            Text("An app update is available.")
            if (updateProgress in 1..99) Text("Downloading: $updateProgress%")
            if (updateProgress >= 100) PlainButton("Install update") { inAppUpdateHelper.completeUpdate() }
            else PlainButton("Update") { inAppUpdateHelper.startUpdate() }
        }

        iapCard?.let { card ->
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(12.dp)) {
                    Text(card.title.orEmpty(), style = MaterialTheme.typography.titleMedium)
                    card.description?.let { Text(it) }
                    Text(if (card.isPurchased()) "Purchased" else UNPAID_NOTE)
                }
            }
        }
        PlainButton("Reload offers", reloadIapsData)

        Text("Today's tasks: $completedCount of ${tasks.size} done", style = MaterialTheme.typography.titleMedium)
        tasks.forEach { task ->
            Text(
                text = (if (task.isCompleted) "✓ " else "• ") + task.title.orEmpty(),
                modifier = Modifier.clickable { openActivity(task.activityId.orEmpty(), task.category, task.categoryId) }
            )
        }
        PlainButton("All tasks", toggleTasksSheetVisibility)
        PlainButton("Refresh tasks", getTodaysTaskList)

        Text("Recommended for you", style = MaterialTheme.typography.titleMedium)
        recommendations.forEach { activity ->
            Text(
                text = activity.name.orEmpty(),
                modifier = Modifier.clickable {
                    openActivity(activity.id?.toString().orEmpty(), activity.category, activity.categoryId)
                }
            )
        }
        PlainButton("All recommendations", toggleRecommendationsSheetVisibility)
    }
}
