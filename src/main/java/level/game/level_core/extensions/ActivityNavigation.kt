package level.game.level_core.extensions

import androidx.navigation.NavHostController
import level.game.level_core.constants.Screens
import level.game.level_core.data.EventHelper

/**
 * Opens the player or details screen of an activity by its category (1 Body, 2 Mind,
 * 3 Music/Wisdom, 4 Breathwork, 5 Sleep); a series id without an activity id opens the series.
 * Outside a web view the current entry is popped first, so the screen replaces it.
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
    openActivityDetails(
        eventHelper, fromWebView, openedFrom, selectedActivityType, navController,
        isCurrentUserPremium, activityID, seriesID, categoryId, emptyMap()
    )
}

/** The notification form: [name] is where it was opened from, [activityTypeActual] the category. */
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
) {
    val activityType = when (activityTypeActual) {
        1 -> "Body"
        2 -> "Mind"
        3 -> "Music"
        4 -> "Breathwork"
        5 -> "Sleep"
        else -> ""
    }
    openActivityDetails(
        eventHelper, fromWebView, name, activityType, navController, isCurrentUserPremium,
        activityIdActual, seriesIdActual, activityTypeActual, mapOf("reminderCount" to reminderCount)
    )
}

private fun openActivityDetails(
    eventHelper: EventHelper,
    fromWebView: Boolean,
    openedFrom: String,
    selectedActivityType: String,
    navController: NavHostController,
    isCurrentUserPremium: Boolean,
    activityId: String,
    seriesId: String,
    categoryId: Int,
    extraProps: Map<String, Any?>
) {
    val route: Any = if (activityId.isEmpty() && seriesId.isNotEmpty()) {
        Screens.SeriesPlayer(seriesId = seriesId)
    } else if (activityId.isEmpty()) {
        Screens.HomeScreen()
    } else {
        when (categoryId) {
            1 -> Screens.WorkoutDetailsScreen(activityId = activityId)
            2 -> Screens.MeditationPlayer(activityId = activityId)
            3 -> Screens.MusicPlayerScreen(activityId = activityId)
            4 -> Screens.BreathworkPlayer(practiceId = activityId, mindLevel = openedFrom)
            5 -> Screens.SleepPlayerScreen(activityId = activityId)
            else -> Screens.HomeScreen()
        }
    }
    eventHelper.logEvent(
        "Activity Details Opened",
        mapOf(
            "openedFrom" to openedFrom,
            "activityType" to selectedActivityType,
            "categoryId" to categoryId,
            "activityId" to activityId,
            "seriesId" to seriesId,
            "isPremium" to isCurrentUserPremium
        ) + extraProps
    )
    if (!fromWebView) {
        navController.popBackStack()
    }
    navController.safeNavigate(route) {
        launchSingleTop = true
    }
}
