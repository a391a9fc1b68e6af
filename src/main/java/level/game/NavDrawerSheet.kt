/*
 * Renders the navigation drawer sheet as a composable that is called like a function. The
 * constructor captures the drawer state, menu items, root screen state, a coroutine scope, the
 * activity and context, three feature view models and two mutable flags. Invoking it draws a
 * drawer that hands closing to navDrawerClose and passes every captured value, plus the clicked
 * item, to navDrawerItemClick.
 */
package level.game

import android.content.Context
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import level.game.event.HomeScreenState
import level.game.feature_body.presentation.BodySectionViewModel
import level.game.feature_performance.presentation.PerformanceViewModel
import level.game.feature_today.presentation.viewmodels.TodayViewModel
import level.game.level_core.ui.darkBackground
import level.game.utils.NavDrawer
import level.game.utils.NavigationItem

class NavDrawerSheet(
    private val drawerState: DrawerState,
    private val navItems: List<NavigationItem>,
    private val rootState: State<HomeScreenState>,
    private val scope: CoroutineScope,
    private val activity: MainActivity,
    private val context: Context,

    private val insightsViewModel: PerformanceViewModel,
    private val todayViewModel: TodayViewModel,
    private val bodyMainViewModel: BodySectionViewModel,

    private val isCurrentlyPlayingLiveMusic: MutableState<Boolean>,
    private val isFreezeStreakCalled : MutableState<Boolean>

) {
    @Composable
    operator fun invoke() {
        // The sheet fills the screen only while the drawer's target value is Open. It expands as
        // soon as opening begins and returns to its default size as soon as closing begins.
        ModalDrawerSheet(
            modifier = Modifier.then(if (drawerState.targetValue == DrawerValue.Open) Modifier.fillMaxSize() else Modifier),
            drawerContainerColor = darkBackground,
            drawerTonalElevation = 0.dp
        ) {
            // The user is read from State inside composition, so a new HomeScreenState recomposes
            // the sheet with the current user.
            val currentUser = rootState.value.currentUser

            // The clicked item arrives as it and is passed last to navDrawerItemClick, after the
            // scope, view models and flags that the handler may act on.
            NavDrawer(
                navItemList = navItems,
                onClose = { navDrawerClose(scope, drawerState) },
                onItemClick = {
                    navDrawerItemClick(
                        scope,
                        activity,
                        context,

                        drawerState,
                        insightsViewModel, todayViewModel,
                        bodyMainViewModel,

                        isCurrentlyPlayingLiveMusic,
                        isFreezeStreakCalled,

                        rootState, it
                    )
                },
                user = currentUser
            )
        }
    }
}
