/*
 * Renders the coach details destination. It reads the coach id, name and origin from the typed
 * route and gets a CoachViewModel. It then starts a one-time fetch of that coach and passes the
 * collected view model state, together with back, share and event callbacks, to
 * CoachDetailsScreen. Both collected flows make the screen recompose whenever the view model
 * emits.
 */
package level.game.utils

import android.util.Log
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.toRoute
import level.game.feature_coaches.presentation.CoachDetailsScreen
import level.game.feature_coaches.presentation.CoachViewModel
import level.game.level_core.constants.Screens
import level.game.level_core.data.EventHelper
import level.game.level_core.extensions.getSafeBackStackEntry
import unnamed.levelContext

internal class CoachDetailsComposable(
    private val navController: NavHostController,
    private val eventHelper: EventHelper,
) {

    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // Each route field may be null, and orEmpty turns a missing value into an empty string, so
        // the fetch below runs with an empty id rather than null.
        val coachId =
            backStackEntry.toRoute<Screens.CoachDetailsScreen>().coachId.orEmpty()
        val coachName =
            backStackEntry.toRoute<Screens.CoachDetailsScreen>().coachName.orEmpty()
        val imFrom =
            backStackEntry.toRoute<Screens.CoachDetailsScreen>().imFrom.orEmpty()
        Log.d("CoachDetailsScreen", "CoachDetailsScreen: $coachId $imFrom")

        // Scope the view model to the parent graph's entry when it is on the back stack.
        val parentRoute = backStackEntry.destination.parent?.route
        val viewModel: CoachViewModel = if (parentRoute == null) {
            hiltViewModel()
        } else {
            // Remembered per back stack entry, so the parent lookup runs once per destination
            // instance and not on every recomposition.
            val parentEntry = remember(backStackEntry) {
                navController.getSafeBackStackEntry(parentRoute)
            }
            // If the parent entry is not found, the view model falls back to this destination's
            // own scope.
            parentEntry?.let { hiltViewModel<CoachViewModel>(it) } ?: hiltViewModel()
        }

        val profileAsState by viewModel.currentUserDetails.collectAsState()

        val coachesScreenState by viewModel.coachScreenState.collectAsState()

        // Keyed on Unit, so the fetch starts once when this composable enters composition and is
        // not repeated on recomposition.
        LaunchedEffect(Unit) {
            viewModel.getTheCoachById(
                coachId
            )
            Log.d("FetchingCoach", "CoachDetailsScreen: $coachId")
        }

        val levelContext = levelContext()

        // The share action uses the route's coach name and only falls back to the loaded coach's
        // name when the route gave none.
        CoachDetailsScreen(
            coachState = coachesScreenState,
            coachName = coachName,
            onBackClick = CoachDetailsBackClick(navController),
            onShare = CoachDetailsShareAction(eventHelper,coachName.ifEmpty { coachesScreenState.coach?.name.orEmpty() },navController,levelContext),
            onEvent = CoachDetailsEventsHandler(viewModel),
            eventHelper = eventHelper,
            userName = profileAsState.name ?: "",
            imFrom = imFrom
        )
    }
}
