/*
 * Adds the meditation main screen destination to a navigation graph. It collects the view model's
 * screen state as Compose state and passes it into MeditationMainScreen, along with the view
 * model's liked-session and section-loading maps and its like toggle. Most screen callbacks become
 * navController calls: forward moves go through safeNavigate to typed routes, and back actions go
 * through navigateUp. Three callbacks first write a previous-screen marker on the user inside a
 * coroutine from getCoroutineScope(), and onEventHandle forwards events straight to the view
 * model.
 */
package level.game.utils

import androidx.compose.runtime.collectAsState
import androidx.compose.ui.unit.Dp
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import kotlinx.coroutines.launch
import level.game.feature_mind.presentation.screens.MeditationMainScreen
import level.game.feature_mind.presentation.viewmodels.MeditationViewModel
import level.game.level_core.data.EventHelper
import level.game.level_core.extensions.safeNavigate
import unnamed.levelContext

/**
 * Registers the meditation main screen route.
 */
internal fun NavGraphBuilder.meditationMainScreenNavigation(
    bottomPadding: Dp,
    eventHelper: EventHelper,
    navController: NavHostController,
    musicPadding: Dp,
    meditationViewModel: MeditationViewModel,
) {
    // The destination's route string comes from LevelGraph. collectAsState makes each new
    // meditationMainScreenStates value trigger recomposition, so meditationState.value passed
    // below is always the latest collected state.
    composable(
        route = LevelGraph.MEDITATION_MAIN_SCREEN.route.route,
        content = {
            val context = levelContext()

            val meditationState = meditationViewModel.meditationMainScreenStates.collectAsState()

            MeditationMainScreen(
                musicPadding,
                eventHelper,
                onAcceptBlock = { block, fromNotification ->
                    getCoroutineScope().launch {
                        // The marker is written before safeNavigate inside the same coroutine, so
                        // the block screen opens only after prevScreen holds the main-screen
                        // value.
                        context.user.prevScreen =
                            LevelGraph.MEDITATION_MAIN_SCREEN.meditationPlant
                        // The block's id, thumbnail, description and name, plus the
                        // fromNotification flag from the callback, travel as arguments of the
                        // MeditationBlockScreen route.
                        navController.safeNavigate(
                            route = LevelRoute.MeditationBlockScreen(
                                id = block.id,
                                imageUrl = block.thumbnail,
                                description = block.description,
                                name = block.name,
                                fromNotification = fromNotification
                            )
                        )
                    }
                },
                onSeeMeditationTracks = { _, _ ->
                    navController.safeNavigate(MeditationDashTrack)
                },
                onSeeMeditationMusic = { _ ->
                    navController.safeNavigate(
                        MeditationDashMusic
                    )
                },
                onBackDashClick = {
                    navController.navigateUp()
                },
                onSeeBlocksOfMeditation = { _, _, _ ->
                    navController.safeNavigate(MeditationDashBlocks)
                },
                onSeeMeditationThemes = {
                    navController.safeNavigate(MeditationDashCategory)
                },
                onSeeMeditationSounds = { _, _ ->
                    navController.safeNavigate(
                        LevelRoute.MeditationSoundsLoopDash
                    )
                },
                onBlockHeaderClick = {
                    navController.safeNavigate(
                        MeditationDashBlocks
                    )
                },
                onBackPress = { _, _ ->
                    getCoroutineScope().launch {
                        // Here the marker takes the MEDITATION_PLANT_SCREEN value. Unlike
                        // onAcceptBlock, navigateUp below runs outside the launched coroutine, so
                        // it does not wait for this assignment.
                        context.user.prevScreen =
                            LevelGraph.MEDITATION_PLANT_SCREEN.meditationPlant
                    }
                    navController.navigateUp()
                },
                meditationViewModel.previousSessionsLikedMap,
                meditationState.value,
                meditationViewModel::toggleSessionLike,
                onSeeAllMindStats = { _, _ ->
                    navController.safeNavigate(LevelRoute.MindStatsFullListScreen)
                },
                onSeeMeditationPrograms = {
                    navController.safeNavigate(MeditationProgram)
                },
                meditationViewModel.sectionLoadingMap, bottomPadding,
                onBodyMindBalance = { _, _, _ ->
                    getCoroutineScope().launch {
                        // This follows the same order as onAcceptBlock: the marker is set first.
                        context.user.prevScreen =
                            LevelGraph.MEDITATION_MAIN_SCREEN.meditationPlant

                        // The body-mind balance dashboard is opened within the same coroutine,
                        // after the marker write.
                        navController.safeNavigate(
                            MeditationBodyMindBalanceDashboard
                        )
                    }
                },
                onBackClick = {
                    navController.navigateUp()
                },
                onEventHandle = {
                    meditationViewModel.onEvent(it)
                },
            )
        },
    )
}
