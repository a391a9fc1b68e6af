/*
 * Adds the course parent and starter kits destinations to a navigation graph, each drawn with
 * PlainScreen. The course screen takes its courseAdParam from the typed route and hands it to
 * onCourseAdSkipped.
 */
package level.game.feature_course_ad.presentation

import androidx.compose.material3.Text
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import androidx.navigation.toRoute
import level.game.level_core.constants.Screens
import level.game.level_core.data.EventHelper
import level.game.utils.PlainButton
import level.game.utils.PlainScreen
import level.game.utils.UNPAID_NOTE

fun NavGraphBuilder.courseAdNavigation(
    eventHelper: EventHelper,
    navHostController: NavHostController,
    onCourseAdSkipped: (String) -> Unit,
) {
    composable<Screens.CourseParent> { entry ->
        val courseAdParam = entry.toRoute<Screens.CourseParent>().courseAdParam
        PlainScreen("Course", navHostController, eventHelper) {
            // An empty parameter only hides this line; Skip still passes the empty string on.
            if (courseAdParam.isNotEmpty()) Text("Course: $courseAdParam")
            Text(UNPAID_NOTE)
            PlainButton("Skip") { onCourseAdSkipped(courseAdParam) }
        }
    }
    composable<Screens.StarterKitsScreen> {
        PlainScreen("Starter kits", navHostController, eventHelper) {
            Text(UNPAID_NOTE)
        }
    }
}
