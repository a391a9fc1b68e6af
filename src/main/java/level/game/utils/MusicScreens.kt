package level.game.utils

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import androidx.navigation.navDeepLink
import androidx.navigation.toRoute
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable
import level.game.level_core.constants.Screens
import level.game.level_core.data.EventHelper
import level.game.level_core.data.JwtBuilder
import level.game.level_core.domain.ActivityRepo
import level.game.level_core.domain.ActivityResponse
import level.game.level_core.networking.Resource

/** The music main screen. */
@Serializable
data object MusicMainScreenRoute

/** What is playing now; opened by the bottom player's level://musicplayer link. */
@Serializable
data object MusicNowPlayingRoute

/** The activities of one category, for a list screen. */
@HiltViewModel
class CategoryActivitiesViewModel @Inject constructor(
    private val activityRepo: ActivityRepo,
    private val jwtBuilder: JwtBuilder,
) : ViewModel() {
    private val _activities = MutableStateFlow<Resource<List<ActivityResponse>>?>(null)

    /** Null until loaded. */
    val activities: StateFlow<Resource<List<ActivityResponse>>?> = _activities.asStateFlow()

    fun load(category: String) {
        viewModelScope.launch { _activities.value = activityRepo.getActivities(jwtBuilder.createJwt(), category) }
    }
}

/** The music main screen (given as [musicMainScreen]) and the now-playing screen. */
fun NavGraphBuilder.musicNavigation(
    musicPadding: Dp,
    eventHelper: EventHelper,
    navController: NavHostController,
    musicMainScreen: @Composable () -> Unit,
) {
    composable<MusicMainScreenRoute> { musicMainScreen() }
    composable<MusicNowPlayingRoute>(
        deepLinks = listOf(navDeepLink { uriPattern = "level://musicplayer" })
    ) {
        MusicPlayerScreen(eventHelper = eventHelper, navController = navController)
    }
}

/** The music activities; one opens its player. */
@Composable
fun MusicMainScreen(musicPadding: Dp, onEvent: EventHelper, onNavigate: NavHostController) {
    val viewModel: CategoryActivitiesViewModel = hiltViewModel()
    val activities by viewModel.activities.collectAsState()
    LaunchedEffect(Unit) { viewModel.load(MUSIC_CATEGORY) }
    PlainScreen("Music", onNavigate, onEvent, bottomPadding = musicPadding) {
        val result = activities
        when {
            result == null -> Text("Loading…")
            result.data == null -> Text(result.message ?: "Could not load music")
            result.data.isEmpty() -> Text("No music yet")
        }
        result?.data?.forEach { activity ->
            Text(
                text = listOfNotNull(activity.name, activity.coachName).joinToString(" · "),
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable {
                        onNavigate.safeNavigate(Screens.MusicPlayerScreen(activityId = activity.id?.toString().orEmpty()))
                    }
            )
        }
    }
}

/** The music player: Screens.MusicPlayerScreen(activityId), or what is playing when no id is given. */
@Composable
fun MusicPlayerScreen(eventHelper: EventHelper, navController: NavHostController) {
    val entry = currentEntry(navController)
    val activityId = remember(entry) {
        entry?.let { runCatching { it.toRoute<Screens.MusicPlayerScreen>().activityId }.getOrNull() }.orEmpty()
    }
    ActivityPlayerScreen(
        activityId = activityId,
        title = "Music",
        imFrom = "Music",
        eventHelper = eventHelper,
        navController = navController
    )
}

private const val MUSIC_CATEGORY = "3"
