/*
 * Adds nothing to the navigation graph; it ignores both parameters and returns Unit.
 */
package level.game.feature_my_subscription

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import level.game.level_core.data.EventHelper

fun NavGraphBuilder.mySubscriptionNavigation(navHostController: NavHostController, eventHelper: EventHelper) = Unit
