package level.game.feature_my_account.ui

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController

/** The account screens have no route the app names, so this graph registers none. */
fun NavGraphBuilder.accountsNavigation(navController: NavHostController) = Unit
