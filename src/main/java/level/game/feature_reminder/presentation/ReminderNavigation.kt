/*
 * Registers no destinations; the reminder graph builder ignores both parameters and returns Unit.
 */
package level.game.feature_reminder.presentation

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import level.game.level_core.data.EventHelper

fun NavGraphBuilder.reminderNavigation(eventHelper: EventHelper, navHostController: NavHostController) = Unit
