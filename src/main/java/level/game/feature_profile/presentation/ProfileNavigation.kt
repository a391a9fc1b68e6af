package level.game.feature_profile.presentation

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import level.game.level_core.data.EventHelper

/** Screens.ProfileEditScreen is registered by the app graph itself; no other route is named. */
fun NavGraphBuilder.profileNavigation(eventHelper: EventHelper, navController: NavHostController) = Unit
