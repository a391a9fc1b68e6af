/*
 * Registers the player destinations and builds the players. ActivityPlayerScreen loads an activity
 * through MeditationViewModel and passes it once through SeriesPaymentGate. It renders
 * ActivityAudioPlayer over AudioViewModel and, when playback completes, may open the post-activity
 * page. SeriesPlayerScreen loads a series, lists its items, and starts item 0 once. Each item it
 * plays goes through SeriesPaymentGate when the item is paid and the user isn't premium, and
 * through SeriesPlaybackStarter otherwise. When the player moves to another item of the series by
 * itself, it hands that item to SeriesItemPlayedHandler. Both screens keep a saveable started
 * flag, so a restored screen doesn't start playback again.
 */
package level.game.utils

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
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
import level.game.feature_post_activity.presentation.openPostActivity
import level.game.level_core.constants.Screens
import level.game.level_core.data.EventHelper
import level.game.level_core.domain.ActivityResponse
import level.game.level_core.extensions.getFormattedCategoryStringForThisActivity
import unnamed.levelContext

/**
 * Besides the single player, this also registers the meditation dashboard destinations, so any
 * graph calling it gets the block screen whose Play button opens this player.
 */
fun NavGraphBuilder.singleMeditationPlayerNavigation(navHostController: NavHostController, eventHelper: EventHelper) {
    composable<Screens.MeditationPlayer> {
        ActivityPlayerScreen(it.toRoute<Screens.MeditationPlayer>().activityId, "Meditation", "Mind", eventHelper, navHostController)
    }
    meditationDashNavigation(navHostController, eventHelper)
}

fun NavGraphBuilder.seriesMeditationPlayerNavigation(navController: NavHostController, eventHelper: EventHelper) {
    // The series id comes from the route's arguments.
    composable<Screens.SeriesPlayer> { SeriesPlayerScreen(it.toRoute<Screens.SeriesPlayer>().seriesId, eventHelper, navController) }
}

fun NavGraphBuilder.breathworkNavigation(eventHelper: EventHelper, navController: NavHostController) {
    composable<Screens.BreathworkPlayer> {
        // Breathwork replaces the default player lambda so it can wire skipBreathe to navigating
        // back.
        ActivityPlayerScreen(it.toRoute<Screens.BreathworkPlayer>().practiceId, "Breathwork", "Breathwork", eventHelper, navController) { a, vm ->
            ActivityAudioPlayer(a, vm, "Breathwork", skipBreathe = { navController.navigateUp() })
        }
    }
}

/** The back stack entry a destination's content belongs to. */
@Composable
internal fun currentEntry(navController: NavHostController) =
    LocalViewModelStoreOwner.current as? NavBackStackEntry ?: navController.currentBackStackEntry

/** A player's frame: back arrow, title, then [content]. */
@Composable
internal fun PlayerColumn(title: String, navController: NavHostController, content: LazyListScope.() -> Unit) {
    // The header is the first lazy item; content adds its items after it, so callers must add
    // items, not plain composables.
    Surface {
        LazyColumn {
            item {
                Row {
                    // Back always calls navigateUp on the given controller.
                    IconButton(onClick = { navController.navigateUp() }) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") }
                    Text(title, style = MaterialTheme.typography.headlineSmall)
                }
            }
            // Runs in LazyListScope, adding the caller's items below the header.
            content()
        }
    }
}

/** Plays the activity [activityId] once SeriesPaymentGate lets it; with no id it shows what is playing. */
@Composable
internal fun ActivityPlayerScreen(
    activityId: String,
    title: String,
    imFrom: String,
    eventHelper: EventHelper,
    navController: NavHostController,
    player: @Composable LazyItemScope.(ActivityResponse, AudioViewModel) -> Unit = { a, vm -> ActivityAudioPlayer(a, vm, title) },
) {
    // hiltViewModel takes its store from LocalViewModelStoreOwner, normally the destination's back
    // stack entry, so each player destination gets its own view models.
    val meditationViewModel: MeditationViewModel = hiltViewModel()
    val audioViewModel: AudioViewModel = hiltViewModel()
    val context = LocalContext.current
    val levelContext = levelContext()
    val scope = rememberCoroutineScope()
    // Kept as State rather than unwrapped, because SeriesPaymentGate receives this State object.
    val activityToPlay = meditationViewModel.activityToPlay.collectAsState()
    val error by meditationViewModel.activityError.collectAsState()
    val playback by audioViewModel.levelPlayer.playback.collectAsState()
    // Shared with the gate and starter classes; plain remember, so it resets when the screen is
    // recreated.
    val isFirstPlay = remember { mutableStateOf(true) }
    // Saveable, so after a configuration change the restored true value stops the gate from
    // running a second time for the same entry.
    var started by rememberSaveable { mutableStateOf(false) }

    // An empty id loads nothing; the screen then shows current playback instead.
    LaunchedEffect(activityId) { if (activityId.isNotEmpty()) meditationViewModel.loadActivity(activityId) }
    // Runs whenever activityToPlay changes, but the started check lets only the first non-null
    // activity through.
    LaunchedEffect(activityToPlay.value) {
        if (activityToPlay.value != null && !started) {
            started = true
            SeriesPaymentGate(levelContext, navController, context, eventHelper, scope, activityToPlay, audioViewModel, imFrom, title, isFirstPlay).run()
        }
    }
    // At its end the activity's report answer opens the post-activity page (a sleep story offers more minutes instead).
    LaunchedEffect(playback.isCompleted, audioViewModel.levelPlayer.postActivity.collectAsState().value) {
        // Reruns when the completion flag or the pending post-activity value changes. When imFrom
        // is "Sleep" it does nothing, and a null from takePostActivity leaves the screen where it
        // is.
        if (playback.isCompleted && imFrom != "Sleep") audioViewModel.levelPlayer.takePostActivity()?.let(navController::openPostActivity)
    }
    // For example, an id of "" shows playback.activity, which is what MusicNowPlayingRoute relies
    // on; a real id shows the loaded activity, which stays null while loading.
    val shown = if (activityId.isEmpty()) playback.activity else activityToPlay.value
    PlayerColumn(title, navController) {
        item {
            // When there is nothing to show, an error message wins; otherwise it shows "Nothing is
            // playing" for an empty id or "Loading…" while loading.
            if (shown != null) Column { player(shown, audioViewModel) }
            else Text(error ?: if (activityId.isEmpty()) "Nothing is playing" else "Loading…")
        }
    }
}

/** [AudioPlayer] for [activity] over [audioViewModel]. */
@Composable
internal fun ActivityAudioPlayer(activity: ActivityResponse, audioViewModel: AudioViewModel, category: String, skipBreathe: () -> Unit = NoOpAction) {
    val state by audioViewModel.audioState.collectAsState()
    val downloadProgress by audioViewModel.downloadProgress.collectAsState()
    val context = LocalContext.current
    // Favourite state is held only here; it is keyed on the activity id, so it resets to false for
    // each new activity and survives recreation.
    var isFavorite by rememberSaveable(activity.id) { mutableStateOf(false) }
    // Refreshes the download state once per activity id, not on each recomposition.
    LaunchedEffect(activity.id) { audioViewModel.refreshDownload(activity) }
    // Remembering the method reference keeps one lambda instance across recompositions, which also
    // keeps the remembered SeekToAction stable.
    val onEvent = remember(audioViewModel) { audioViewModel::onUiEvent }
    // The arguments are positional, so their order must match AudioPlayer's parameter list; the
    // category label falls back to [category] when the formatter returns null.
    AudioPlayer(
        180f, rememberAsyncImagePainter(activity.imageUrl), state.isCompleted, state, onEvent, EmptyAction, skipBreathe,
        activity.imageUrl.orEmpty(), activity.name.orEmpty(), activity.coachName.orEmpty(), MaterialTheme.typography,
        remember(onEvent) { SeekToAction(onEvent) }, isFavorite, { isFavorite = !isFavorite }, { audioViewModel.download(activity) },
        downloadProgress, false, EmptyAction, "Off", { shareActivity(context, activity) }, { audioViewModel.deleteDownload(activity) },
        activity.description.orEmpty(), getFormattedCategoryStringForThisActivity(activity) ?: category,
    )
}

internal fun shareActivity(context: Context, activity: ActivityResponse) {
    // The shared text is the activity name and its URL on two lines.
    val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "${activity.name}\n${activity.activityUrl}")
    // FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the chooser; runCatching drops any
    // failure to start it, so sharing quietly does nothing.
    runCatching { context.startActivity(Intent.createChooser(send, "Share").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
}

/** A series: its items (tap one to play it) and the player, starting at the first item. */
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
    // Empty until the series has loaded.
    val series = details.value.seriesData

    fun playItem(index: Int) {
        // An index out of range falls back to the first item; for example, index 5 in a 3-item
        // list plays series[0]. Callers only use it once the list is non-empty.
        val item = series.getOrElse(index) { series[0] }
        meditationViewModel.onEvent(MeditationScreenEvents.OnSeriesItemPlayed(item))
        // Only an item with isPaid == 1, played by a user who isn't premium, goes through the
        // gate, wrapped in a new State; every other item goes to SeriesPlaybackStarter with its
        // index.
        if (item.isPaid == 1 && !levelContext.isCurrentUserPremium.value) {
            SeriesPaymentGate(levelContext, navController, context, eventHelper, scope, mutableStateOf(item), audioViewModel, "Series", "Series Player", isFirstPlay).run()
        } else {
            SeriesPlaybackStarter(
                meditationViewModel, null, eventHelper, "Series", "Series Player", index, levelContext,
                audioViewModel, context, seriesId, details, isFirstPlay
            ).run()
        }
    }

    // Reloads only when the series id changes.
    LaunchedEffect(seriesId) { meditationViewModel.loadSeries(seriesId) }
    LaunchedEffect(series) {
        // Starts the first item automatically, once per saved screen state.
        if (series.isNotEmpty() && !started) {
            started = true
            playItem(0)
        }
    }
    // The player moved on to another item of this series by itself.
    LaunchedEffect(playback.activity?.id) {
        val playing = playback.activity
        // Only reacts after the first start, to an item that isn't the one already selected (so a
        // play started here doesn't trigger it again) and that belongs to this series.
        if (started && playing != null && playing.id != activityToPlay.value?.id && series.any { it.id == playing.id }) {
            SeriesItemPlayedHandler(audioViewModel, meditationViewModel, isFirstPlay).invoke(playing)
        }
    }

    PlayerColumn("Series", navController) {
        // The error message comes first; otherwise the text says the series is loading or that it
        // has no items.
        if (series.isEmpty()) item { Text(details.value.error ?: if (details.value.isLoading) "Loading…" else "This series has no items") }
        itemsIndexed(series) { index, item ->
            val marker = if (item.id == activityToPlay.value?.id) "▶ " else ""
            // Tapping any row plays that item through the same routing as the automatic start.
            Text("$marker${index + 1}. ${item.name}" + if (item.isPaid == 1) " · Premium" else "", Modifier.clickable { playItem(index) })
        }
        // The player for the selected item sits below the list and appears only once an activity
        // is selected.
        activityToPlay.value?.let { item { ActivityAudioPlayer(it, audioViewModel, "Series") } }
    }
}
