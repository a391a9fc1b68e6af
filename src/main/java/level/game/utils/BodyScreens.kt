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

/** The Body tab: its workouts from the backend; one opens its details. */
@Composable
fun BodyMainScreen(
    eventHelper: EventHelper,
    onNavigate: NavHostController,
    bottomPadding: Dp,
    bodySectionViewModel: BodySectionViewModel,
) {
    LaunchedEffect(Unit) { bodySectionViewModel.getWorkouts() }
    val state by bodySectionViewModel.bodyState.collectAsState()
    PlainScreen("Body", onNavigate, eventHelper, bottomPadding) {
        state.workouts.forEach { workout ->
            Text(
                text = workout.name.orEmpty(),
                modifier = Modifier.clickable {
                    onNavigate.safeNavigate(Screens.WorkoutDetailsScreen(activityId = workout.id?.toString().orEmpty()))
                }
            )
        }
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

/**
 * A workout's details: the activity named by the Screens.WorkoutDetailsScreen route on the back
 * stack, loaded through the body view model.
 */
@Composable
fun WorkoutDetailsScreen(
    eventHelper: EventHelper,
    onNavigate: NavHostController,
    bodyVm: BodySectionViewModel = hiltViewModel(),
    meditationViewModel: MeditationViewModel? = null,
) {
    val activityId = remember {
        runCatching { onNavigate.currentBackStackEntry?.toRoute<Screens.WorkoutDetailsScreen>()?.activityId }
            .getOrNull().orEmpty()
    }
    LaunchedEffect(activityId) {
        if (activityId.isNotEmpty()) bodyVm.getWorkout(activityId)
    }
    val state by bodyVm.bodyState.collectAsState()
    val workout = state.workout?.takeIf { it.id?.toString() == activityId }
    PlainScreen("Workout", onNavigate, eventHelper) {
        when {
            activityId.isEmpty() -> Text("No workout chosen.")
            workout != null -> {
                Text(workout.name.orEmpty())
                workout.coachName?.let { Text("With $it") }
                workout.description?.let { Text(it) }
                workout.timeInSeconds?.let { Text("${it / 60} min") }
            }
            state.message != null -> Text(state.message.orEmpty())
            else -> Text("Loading…")
        }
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
