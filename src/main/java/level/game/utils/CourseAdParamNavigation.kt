/*
 * Handles a course ad parameter found in a dynamic link. When the parameter is non-empty and the
 * user is logged out, it reports the parameter and source and then replaces the current screen
 * with that course. In every other case it replaces the current screen with onboarding.
 */
package level.game.utils

import androidx.navigation.NavHostController

import level.game.level_core.constants.Screens
import level.game.level_core.extensions.safeNavigate

class CourseAdParamNavigation(
    private val isLoggedIn: Boolean,
    private val metaCourseAdParamFound: (courseAdParam: String, utmSource: String) -> Unit,
    private val navController: NavHostController
) : ((String, String) -> Unit) {

    override fun invoke(courseAdParam: String, utmSource: String) {
        if (courseAdParam.isNotEmpty() && !isLoggedIn) {
            metaCourseAdParamFound(courseAdParam, utmSource)
            navController.popBackStack()
            navController.safeNavigate(Screens.CourseParent(courseAdParam))
        } else {
            navController.popBackStack()
            navController.safeNavigate(Screens.OnboardingParent)
        }
    }
}
