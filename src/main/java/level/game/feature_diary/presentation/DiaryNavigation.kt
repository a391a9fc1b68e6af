/*
 * Registers the DiaryParent destination, shown as a PlainScreen titled Diary with no extra
 * content, using the given controller and event helper.
 */
package level.game.feature_diary.presentation

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import level.game.level_core.constants.Screens
import level.game.level_core.data.EventHelper
import level.game.utils.PlainScreen

fun NavGraphBuilder.diaryNavigation(navHostController: NavHostController, eventHelper: EventHelper) {
    composable<Screens.DiaryParent> {
        PlainScreen("Diary", navHostController, eventHelper)
    }
}
