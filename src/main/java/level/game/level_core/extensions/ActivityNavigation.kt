package level.game.level_core.extensions

import androidx.navigation.NavHostController
import level.game.level_core.constants.Screens
import level.game.level_core.data.EventHelper

/**
 * Opens an activity's player or details screen by its category (1 Body, 2 Mind, 3 Music/Wisdom,
 * 4 Breathwork, 5 Sleep), or a series when only [seriesID] is given. Outside a web view the
 * current entry is popped first.
 */
fun navigateToActivityDetails(
    eventHelper: EventHelper,
    fromWebView: Boolean = false,
    openedFrom: String,
    selectedActivityType: String,
    navController: NavHostController,
    isCurrentUserPremium: Boolean,
    activityID: String = "",
    seriesID: String = "",
    categoryId: Int
) {
    val route: Any = when {
        activityID.isEmpty() -> if (seriesID.isNotEmpty()) Screens.SeriesPlayer(seriesID) else Screens.HomeScreen()
        categoryId == 1 -> Screens.WorkoutDetailsScreen(activityID)
        categoryId == 2 -> Screens.MeditationPlayer(activityID)
        categoryId == 3 -> Screens.MusicPlayerScreen(activityID)
        categoryId == 4 -> Screens.BreathworkPlayer(practiceId = activityID, mindLevel = openedFrom)
        categoryId == 5 -> Screens.SleepPlayerScreen(activityID)
        else -> Screens.HomeScreen()
    }
    eventHelper.logEvent(
        "Activity Details Opened",
        mapOf("openedFrom" to openedFrom, "activityType" to selectedActivityType, "activityId" to activityID,
            "seriesId" to seriesID, "isPremium" to isCurrentUserPremium)
    )
    if (!fromWebView) navController.popBackStack()
    navController.safeNavigate(route) { launchSingleTop = true }
}

/** The notification form ([reminderCount] is logged with the click): [name] is where it was opened from. */
fun navigateToActivityDetails(
    fromWebView: Boolean = false,
    eventHelper: EventHelper,
    name: String,
    reminderCount: String,
    navController: NavHostController,
    activityTypeActual: Int,
    activityIdActual: String,
    seriesIdActual: String,
    isCurrentUserPremium: Boolean
) = navigateToActivityDetails(
    eventHelper, fromWebView, name, "", navController, isCurrentUserPremium,
    activityIdActual, seriesIdActual, activityTypeActual
)
