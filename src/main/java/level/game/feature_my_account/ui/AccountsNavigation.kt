/*
 * Registers no destinations; the accounts graph builder returns Unit.
 */
package level.game.feature_my_account.ui

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController

fun NavGraphBuilder.accountsNavigation(navController: NavHostController) = Unit
