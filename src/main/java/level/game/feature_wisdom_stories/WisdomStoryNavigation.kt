package level.game.feature_wisdom_stories

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController

/** Wisdom stories open in the music player (category 3); no route of their own is named. */
fun NavGraphBuilder.wisdomStoryNavigation(navHostController: NavHostController) = Unit
