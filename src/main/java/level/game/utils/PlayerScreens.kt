package level.game.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import androidx.navigation.toRoute
import coil.compose.rememberAsyncImagePainter
import level.game.feature_media_player.audio.presentation.AudioPlayer
import level.game.feature_media_player.audio.presentation.AudioViewModel
import level.game.feature_media_player.audio.presentation.EmptyAction
import level.game.feature_media_player.audio.presentation.NoOpAction
import level.game.feature_media_player.audio.presentation.SeekToAction
import level.game.feature_mind.presentation.states.MeditationScreenEvents
import level.game.feature_mind.presentation.viewmodels.MeditationViewModel
import level.game.level_core.constants.Screens
import level.game.level_core.data.EventHelper
import level.game.level_core.domain.ActivityResponse
import level.game.level_core.extensions.getFormattedCategoryStringForThisActivity
import unnamed.levelContext

/** The single meditation player, and the destinations the meditation main screen opens. */
fun NavGraphBuilder.singleMeditationPlayerNavigation(navHostController: NavHostController, eventHelper: EventHelper) {
    composable<Screens.MeditationPlayer> { entry ->
        ActivityPlayerScreen(
            activityId = entry.toRoute<Screens.MeditationPlayer>().activityId,
            title = "Meditation",
            imFrom = "Mind",
            eventHelper = eventHelper,
            navController = navHostController
        )
    }
    meditationDashNavigation(navHostController, eventHelper)
}

/** The series player: Screens.SeriesPlayer(seriesId). */
fun NavGraphBuilder.seriesMeditationPlayerNavigation(navController: NavHostController, eventHelper: EventHelper) {
    composable<Screens.SeriesPlayer> { entry ->
        SeriesPlayerScreen(
            seriesId = entry.toRoute<Screens.SeriesPlayer>().seriesId,
            eventHelper = eventHelper,
            navController = navController
        )
    }
}

/** The breathwork player: Screens.BreathworkPlayer(practiceId, mindLevel, bingeCall). */
fun NavGraphBuilder.breathworkNavigation(eventHelper: EventHelper, navController: NavHostController) {
    composable<Screens.BreathworkPlayer> { entry ->
        val route = entry.toRoute<Screens.BreathworkPlayer>()
        ActivityPlayerScreen(
            activityId = route.practiceId,
            title = if (route.mindLevel.isEmpty()) "Breathwork" else "Breathwork · ${route.mindLevel}",
            imFrom = "Breathwork",
            eventHelper = eventHelper,
            navController = navController,
            skipBreathe = { navController.navigateUp() }
        )
    }
}

/** The back stack entry a destination's content belongs to. */
@Composable
internal fun currentEntry(navController: NavHostController): NavBackStackEntry? =
    (LocalViewModelStoreOwner.current as? NavBackStackEntry) ?: navController.currentBackStackEntry

/**
 * Plays the activity [activityId], once the payment gate lets it (a paid activity for a user who
 * is not premium opens the payment screen instead). With no id it shows what is playing.
 */
@Composable
internal fun ActivityPlayerScreen(
    activityId: String,
    title: String,
    imFrom: String,
    eventHelper: EventHelper,
    navController: NavHostController,
    skipBreathe: () -> Unit = NoOpAction,
) {
    val meditationViewModel: MeditationViewModel = hiltViewModel()
    val audioViewModel: AudioViewModel = hiltViewModel()
    val context = LocalContext.current
    val levelContext = levelContext()
    val scope = rememberCoroutineScope()
    val activityToPlay = meditationViewModel.activityToPlay.collectAsState()
    val activityError by meditationViewModel.activityError.collectAsState()
    val playback by audioViewModel.levelPlayer.playback.collectAsState()
    val isFirstPlay = remember { mutableStateOf(true) }
    var started by rememberSaveable { mutableStateOf(false) }

    LaunchedEffect(activityId) {
        if (activityId.isNotEmpty()) meditationViewModel.loadActivity(activityId)
    }
    LaunchedEffect(activityToPlay.value) {
        if (activityToPlay.value != null && !started) {
            started = true
            SeriesPaymentGate(
                levelContext, navController, context, eventHelper, scope, activityToPlay,
                audioViewModel, imFrom, title, isFirstPlay
            ).run()
        }
    }
    val shown = if (activityId.isEmpty()) playback.activity else activityToPlay.value
    PlainScreen(title, navController, eventHelper) {
        when {
            shown != null -> ActivityAudioPlayer(shown, audioViewModel, category = title, skipBreathe = skipBreathe)
            activityError != null -> Text(activityError.orEmpty())
            activityId.isEmpty() -> Text("Nothing is playing")
            else -> Text("Loading…")
        }
    }
}

/** [AudioPlayer] for [activity], over [audioViewModel]. */
@Composable
internal fun ActivityAudioPlayer(
    activity: ActivityResponse,
    audioViewModel: AudioViewModel,
    category: String,
    skipSleep: () -> Unit = EmptyAction,
    skipBreathe: () -> Unit = NoOpAction,
    onTimerScreenOpen: () -> Unit = EmptyAction,
    currentTimer: String = "Off",
) {
    val state by audioViewModel.audioState.collectAsState()
    val downloadProgress by audioViewModel.downloadProgress.collectAsState()
    val context = LocalContext.current
    var isFavorite by rememberSaveable(activity.id) { mutableStateOf(false) }
    LaunchedEffect(activity.id) { audioViewModel.refreshDownload(activity) }
    val onEvent = remember(audioViewModel) { audioViewModel::onUiEvent }
    AudioPlayer(
        thumbnailHeight = 180f,
        painterState = rememberAsyncImagePainter(activity.imageUrl),
        hasEnded = state.isCompleted,
        state = state,
        onEvent = onEvent,
        skipSleep = skipSleep,
        skipBreathe = skipBreathe,
        backgroundArt = activity.imageUrl.orEmpty(),
        title = activity.name.orEmpty(),
        coachName = activity.coachName.orEmpty(),
        type = MaterialTheme.typography,
        onSeekTo = remember(onEvent) { SeekToAction(onEvent) },
        isFavorite = isFavorite,
        onFavoriteToggled = { isFavorite = !isFavorite },
        onDownload = { audioViewModel.download(activity) },
        downloadProgress = downloadProgress,
        isFromDownloads = false,
        onTimerScreenOpen = onTimerScreenOpen,
        currentTimer = currentTimer,
        onShare = { shareActivity(context, activity) },
        onDelete = { audioViewModel.deleteDownload(activity) },
        description = activity.description.orEmpty(),
        category = getFormattedCategoryStringForThisActivity(activity) ?: category,
    )
}

/** Offers [activity]'s name and link to other apps. */
internal fun shareActivity(context: Context, activity: ActivityResponse) {
    val send = Intent(Intent.ACTION_SEND)
        .setType("text/plain")
        .putExtra(Intent.EXTRA_TEXT, listOfNotNull(activity.name, activity.activityUrl).joinToString("\n"))
    val chooser = Intent.createChooser(send, "Share")
    if (context !is Activity) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    try {
        context.startActivity(chooser)
    } catch (e: ActivityNotFoundException) {
        // Nothing can share text here.
    }
}

/**
 * A series: its items (tap one to play it) and the player. It starts at the first item; a paid
 * item for a user who is not premium goes to the payment screen.
 */
@Composable
internal fun SeriesPlayerScreen(seriesId: String, eventHelper: EventHelper, navController: NavHostController) {
    val meditationViewModel: MeditationViewModel = hiltViewModel()
    val audioViewModel: AudioViewModel = hiltViewModel()
    val context = LocalContext.current
    val levelContext = levelContext()
    val scope = rememberCoroutineScope()
    val details = meditationViewModel.meditationDetailsUiState.collectAsState()
    val activityToPlay = meditationViewModel.activityToPlay.collectAsState()
    val playback by audioViewModel.levelPlayer.playback.collectAsState()
    val isFirstPlay = remember { mutableStateOf(true) }
    var started by rememberSaveable { mutableStateOf(false) }
    val onSeriesItemPlayed = remember(audioViewModel, meditationViewModel) {
        SeriesItemPlayedHandler(audioViewModel, meditationViewModel, isFirstPlay)
    }

    fun playItem(index: Int) {
        val items = details.value.seriesData
        if (items.isEmpty()) return
        val item = items.getOrElse(index) { items.first() }
        meditationViewModel.onEvent(MeditationScreenEvents.OnSeriesItemPlayed(item))
        if (item.isPaid == 1 && !levelContext.isCurrentUserPremium().value) {
            SeriesPaymentGate(
                levelContext, navController, context, eventHelper, scope, activityToPlay,
                audioViewModel, "Series", "Series Player", isFirstPlay
            ).run()
        } else {
            SeriesPlaybackStarter(
                meditationViewModel, null, eventHelper, "Series", "Series Player", index, levelContext,
                audioViewModel, context, seriesId, details, isFirstPlay
            ).run()
        }
    }

    LaunchedEffect(seriesId) { meditationViewModel.loadSeries(seriesId) }
    LaunchedEffect(details.value.seriesData) {
        if (details.value.seriesData.isNotEmpty() && !started) {
            started = true
            playItem(0)
        }
    }
    // The player moved on to another item of this series by itself (next, or the end of an item).
    LaunchedEffect(playback.activity?.id) {
        val playing = playback.activity ?: return@LaunchedEffect
        val selected = activityToPlay.value ?: return@LaunchedEffect
        if (started && playing.id != selected.id && details.value.seriesData.any { it.id == playing.id }) {
            onSeriesItemPlayed(playing)
        }
    }

    PlainScreen("Series", navController, eventHelper) {
        val state = details.value
        when {
            state.isLoading -> Text("Loading…")
            state.error != null -> Text(state.error)
            state.seriesData.isEmpty() -> Text("This series has no items")
        }
        state.seriesData.forEachIndexed { index, item ->
            val marker = if (item.id == activityToPlay.value?.id) "▶ " else ""
            val paid = if (item.isPaid == 1) " · Premium" else ""
            Text(
                text = "$marker${index + 1}. ${item.name.orEmpty()}$paid",
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { playItem(index) }
            )
        }
        activityToPlay.value?.let { ActivityAudioPlayer(it, audioViewModel, category = "Series") }
    }
}
