package level.game.feature_my_subscription

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import level.game.level_core.data.EventHelper

/** Screens.MySubscriptionMainScreen is registered by the app graph itself; no other route is named. */
fun NavGraphBuilder.mySubscriptionNavigation(navHostController: NavHostController, eventHelper: EventHelper) = Unit
