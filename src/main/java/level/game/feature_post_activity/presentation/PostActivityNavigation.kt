/*
 * Builds the post-activity destination from a serializable route and opens it in place of the
 * screen on top. The page shows the route's text, today's count and the streak. It also shows
 * whether the streak widget is on the home screen, a flag handed to a lifecycle-bound effect, and
 * on Done it reloads counts before navigating up.
 */
package level.game.feature_post_activity.presentation

import androidx.compose.material3.Text
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import androidx.navigation.toRoute
import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.Serializable
import level.game.level_core.data.EventHelper
import level.game.level_core.data.PostActivityData
import level.game.level_core.extensions.safeNavigate
import level.game.utils.PlainButton
import level.game.utils.PlainScreen
import unnamed.levelContext

/** The page after an activity: the backend's answer to its report. */
@Serializable
data class PostActivityRoute(val text: String = "", val completedCount: Int = 0, val streak: Int = 0)

/** Opens the post-activity page for [data] in place of the player on top. */
fun NavHostController.openPostActivity(data: PostActivityData) {
    /**
     * Pops before navigating, so Back from the result page skips the finished player. In the
     * reverse order, the pop would remove the new page itself.
     */
    popBackStack()
    safeNavigate(PostActivityRoute(data.text, data.completedCount, data.streak))
}

fun NavGraphBuilder.postActivityNavigation(
    todayViewModel: StateFlow<Int>,
    eventHelper: EventHelper,
    onNavigate: NavHostController,
    reloadCountData: () -> Unit,
) {
    composable<PostActivityRoute> { entry ->
        val route = entry.toRoute<PostActivityRoute>()
        val context = LocalContext.current
        val lifecycleOwner = LocalLifecycleOwner.current
        val levelContext = levelContext()
        // Uses remember, not rememberSaveable, so the flag starts at false again if the state is
        // recreated.
        val isWidgetAdded = remember { mutableStateOf(false) }
        // Keyed on the lifecycle owner, so the effect is disposed and re-created if that owner
        // changes. isWidgetAdded is handed to it, and no other code here sets it.
        DisposableEffect(lifecycleOwner) { WidgetAddedEffect(lifecycleOwner, context, levelContext, isWidgetAdded).invoke(this) }
        PlainScreen("Well done", onNavigate, eventHelper) {
            Text(route.text)
            Text("Completed today: ${route.completedCount}")
            Text("Streak: ${route.streak} days")
            Text("Streak widget on home screen: " + if (isWidgetAdded.value) "yes" else "no")
            PlainButton("Done") {
                // Counts are reloaded before navigateUp, so they are already refreshing when the
                // previous screen shows.
                reloadCountData()
                onNavigate.navigateUp()
            }
        }
    }
}

/**
 * Registers no destinations.
 */
fun NavGraphBuilder.postWorkoutNavigation(eventHelper: EventHelper, onNavigate: NavHostController) = Unit
