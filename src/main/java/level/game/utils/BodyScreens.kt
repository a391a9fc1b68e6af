/*
 * Holds the Body tab's composables, all drawn through PlainScreen. The main screen loads and lists
 * workouts from BodySectionViewModel and navigates to the details route with a workout's id.
 * WorkoutDetailsScreen reads that id back from the current back-stack entry, asks the view model
 * for the workout, and shows it only once the loaded workout carries the same id. The remaining
 * screens show only a title.
 */
package level.game.utils

import androidx.compose.foundation.clickable
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import androidx.navigation.toRoute
import level.game.feature_body.presentation.BodySectionViewModel
import level.game.feature_body.presentation.screens.BodySeeAllRoute
import level.game.feature_mind.presentation.viewmodels.MeditationViewModel
import level.game.level_core.constants.Screens
import level.game.level_core.data.EventHelper
import level.game.level_core.extensions.safeNavigate

@Composable
fun BodyMainScreen(
    eventHelper: EventHelper,
    onNavigate: NavHostController,
    bottomPadding: Dp,
    bodySectionViewModel: BodySectionViewModel,
) {
    // Keyed on Unit, so the load runs once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { bodySectionViewModel.getWorkouts() }
    val state by bodySectionViewModel.bodyState.collectAsState()
    PlainScreen("Body", onNavigate, eventHelper, bottomPadding) {
        state.workouts.forEach {
            Text(it.name.orEmpty(), Modifier.clickable {
                // The id is turned into text for the route. In a string template a null id becomes
                // "null".
                onNavigate.safeNavigate(Screens.WorkoutDetailsScreen(activityId = "${it.id}"))
            })
        }
        // A message from the view model, when set, appears below the list.
        state.message?.let { Text(it) }
        PlainButton("See all") { onNavigate.safeNavigate(BodySeeAllRoute) }
    }
}

@Composable
fun BodySeeAllScreenRoot(eventHelper: EventHelper, onNavigate: NavHostController) {
    PlainScreen("All workouts", onNavigate, eventHelper)
}

@Composable
fun BodyDetailsScreen(eventHelper: EventHelper, onNavigate: NavHostController) {
    PlainScreen("Body details", onNavigate, eventHelper)
}

/** The workout named by the Screens.WorkoutDetailsScreen route on the back stack. */
@Composable
fun WorkoutDetailsScreen(
    eventHelper: EventHelper,
    onNavigate: NavHostController,
    bodyVm: BodySectionViewModel = hiltViewModel(),
    meditationViewModel: MeditationViewModel? = null,
) {
    // With no keys, remember reads the route only once. runCatching turns a failed toRoute, such
    // as an entry of another route type, into null, which is then treated as no workout chosen.
    val id = remember {
        runCatching { onNavigate.currentBackStackEntry?.toRoute<Screens.WorkoutDetailsScreen>()?.activityId }.getOrNull()
    }.orEmpty()
    // Keyed on id, so the fetch runs once per id and is skipped when no id was found.
    LaunchedEffect(id) { if (id.isNotEmpty()) bodyVm.getWorkout(id) }
    val state by bodyVm.bodyState.collectAsState()
    // The view model may still hold a workout loaded earlier. For example, with route id "42" and
    // a held workout id 7, "7" differs from "42", so nothing is shown until workout 42 arrives.
    val workout = state.workout?.takeIf { "${it.id}" == id }
    PlainScreen("Workout", onNavigate, eventHelper) {
        // listOfNotNull drops a missing name, coach or description, and the coach line gets the
        // "With " prefix.
        workout?.run { listOfNotNull(name, coachName?.let { "With $it" }, description).forEach { Text(it) } }
            ?: Text(state.message ?: if (id.isEmpty()) "No workout chosen." else "Loading…")
    }
}

@Composable
fun WorkoutSeriesDetailsScreen(
    eventHelper: EventHelper,
    onNavigate: NavHostController,
    bodyVm: BodySectionViewModel,
    meditationViewModel: MeditationViewModel,
) {
    PlainScreen("Workout series", onNavigate, eventHelper)
}

@Composable
fun BodyXpRewardScreen(onNavigate: NavHostController, onEvent: EventHelper) {
    PlainScreen("XP reward", onNavigate, onEvent)
}
