/*
 * Defines destination composables built on PlainScreen. Most show only a title and a back arrow,
 * and they log a page visit only when given an EventHelper. WebViewScreen and
 * GroupMeditationWaitingScreen decode their arguments from the current back stack entry.
 * MySubscriptionScreen reads premium status from levelContext to choose its plan text, and both
 * purchase-related screens show UNPAID_NOTE.
 */
package level.game.utils

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import androidx.navigation.toRoute
import level.game.feature_mind.presentation.viewmodels.MeditationViewModel
import level.game.level_core.constants.Screens
import level.game.level_core.data.EventHelper
import unnamed.levelContext

@Composable
fun ProfileEditScreen(navController: NavHostController) {
    // No EventHelper is passed, so this screen logs no page visit.
    PlainScreen("Edit profile", navController)
}

@Composable
fun PurchasedIapDetails(eventHelper: EventHelper, onNavigate: NavHostController) {
    // The content lambda adds the note below the title row.
    PlainScreen("Your purchases", onNavigate, eventHelper) {
        Text(UNPAID_NOTE)
    }
}

@Composable
fun CategoryDetailsScreen(
    meditationViewModel: MeditationViewModel,
    eventHelper: EventHelper,
    onNavigate: NavHostController,
) {
    PlainScreen("Category", onNavigate, eventHelper)
}

@Composable
fun SeeAllScreen(eventHelper: EventHelper, onNavigate: NavHostController) {
    PlainScreen("See all", onNavigate, eventHelper)
}

@Composable
fun LanguageDetailsScreen(eventHelper: EventHelper, navController: NavHostController) {
    PlainScreen("Language", navController, eventHelper)
}

@Composable
fun SearchScreen(eventHelper: EventHelper, onNavigation: NavHostController) {
    PlainScreen("Search", onNavigation, eventHelper)
}

@Composable
fun PersonalCoachScreen(navController: NavHostController, eventHelper: EventHelper) {
    PlainScreen("Personal coach", navController, eventHelper)
}

@Composable
fun HistoryScreen(eventHelper: EventHelper, onNavigate: NavHostController) {
    PlainScreen("History", onNavigate, eventHelper)
}

@Composable
fun StreakLeaderboardScreen(eventHelper: EventHelper, navController: NavHostController) {
    PlainScreen("Streak leaderboard", navController, eventHelper)
}

@Composable
fun SettingsScreen(eventHelper: EventHelper, navController: NavHostController) {
    PlainScreen("Settings", navController, eventHelper)
}

@Composable
fun WebViewScreen(onEvents: EventHelper, navController: NavHostController) {
    // remember has no key, so the route is decoded only once, when the screen enters composition;
    // with no current entry the route is null.
    val route = remember { navController.currentBackStackEntry?.toRoute<Screens.WebViewScreen>() }
    // A null or empty title falls back to the default. For example, a null title becomes ""
    // through orEmpty, then "Web page" through ifEmpty.
    PlainScreen(route?.title.orEmpty().ifEmpty { "Web page" }, navController, onEvents)
}

@Composable
fun FavoritesScreen(eventHelper: EventHelper, onNavigate: NavHostController) {
    PlainScreen("Favorites", onNavigate, eventHelper)
}

@Composable
fun GroupMeditationWaitingScreen(navController: NavHostController) {
    val route = remember { navController.currentBackStackEntry?.toRoute<Screens.GroupMeditationWaitingScreen>() }
    PlainScreen("Group meditation", navController) {
        // A null route, or a null field, prints as "null" in this template.
        Text("Channel: ${route?.channelID}, invited by: ${route?.referalUserId}")
    }
}

@Composable
fun GroupMediationChatScreen(navController: NavHostController) {
    // This screen has no EventHelper either, so it logs no visit.
    PlainScreen("Group meditation chat", navController)
}

@Composable
fun HallOfFameProfile(navController: NavHostController, eventHelper: EventHelper) {
    PlainScreen("Hall of fame profile", navController, eventHelper)
}

@Composable
fun MySubscriptionScreen(navController: NavHostController, eventHelper: EventHelper) {
    // The value is read during composition and picks the plan text below: true shows "Premium",
    // false shows "Free".
    val isPremium = levelContext().isCurrentUserPremium.value
    PlainScreen("My subscription", navController, eventHelper) {
        Text("Your plan: " + if (isPremium) "Premium" else "Free")
        Text(UNPAID_NOTE)
    }
}
