package level.game.feature_reminder.presentation

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import level.game.level_core.data.EventHelper

/** The reminder screens have no route the app names, so this graph registers none. */
fun NavGraphBuilder.reminderNavigation(eventHelper: EventHelper, navHostController: NavHostController) = Unit
