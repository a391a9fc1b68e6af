/*
 * Registers no destinations: the extension returns Unit and ignores navHostController.
 */
package level.game.feature_wisdom_stories

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController

fun NavGraphBuilder.wisdomStoryNavigation(navHostController: NavHostController) = Unit
