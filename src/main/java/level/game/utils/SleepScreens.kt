/*
 * Three sleep screens share one SleepViewModel handed in by the caller. The main tab starts its
 * load and lists recently played items and sleep stories, each opening the player route by
 * activity id. The player wraps ActivityPlayerScreen, taking playback from the audio view model
 * and the timer and skip-sleep flags from the sleep view model, and reaches the timer screen
 * through a flag that an effect turns into navigation. The timer screen writes the chosen length
 * to the view model and schedules or cancels the stop on the running MediaPlayerService, which
 * both player and timer read from MediaPlayerService.running.
 */
package level.game.utils

import androidx.compose.foundation.clickable
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.navigation.NavHostController
import coil.compose.rememberAsyncImagePainter
import level.game.event.HomeScreenState
import level.game.feature_media_player.audio.data.MediaPlayerService
import level.game.feature_media_player.audio.presentation.LifecycleObserverEffect
import level.game.feature_media_player.audio.presentation.PlayPauseIfStopped
import level.game.feature_media_player.audio.presentation.SkipSleepAndFinish
import level.game.feature_media_player.audio.presentation.SleepPlayerItemContent
import level.game.feature_media_player.audio.presentation.TwentyMinuteSleepAction
import level.game.feature_sleep.SleepCategoryDetailsRoute
import level.game.feature_sleep.SleepPlayerRoute
import level.game.feature_sleep.SleepTimerScreenRoute
import level.game.feature_sleep.presentation.SleepViewModel
import level.game.level_core.data.EventHelper
import level.game.level_core.domain.AudioStoppageTime
import level.game.level_core.extensions.safeNavigate
import level.game.navigation.BottomNavTabs

/** The Sleep tab: a button per tab, what the user played last and the sleep stories. */
@Composable
fun SleepMainScreen(
    onEvent: EventHelper,
    onNavigate: NavHostController,
    switchTabs: (BottomNavTabs) -> Unit,
    sleepViewModel: SleepViewModel,
    bottomPadding: Dp,
    state: HomeScreenState,
) {
    val sleepState by sleepViewModel.sleepState.collectAsState()
    // Keyed on Unit, so loading runs once when the tab enters composition.
    LaunchedEffect(Unit) { sleepViewModel.load() }
    PlainScreen("Sleep", eventHelper = onEvent, bottomPadding = bottomPadding) {
        if (state.dailyInspirationQuote.isNotEmpty()) Text(state.dailyInspirationQuote)
        // Tab buttons call switchTabs instead of navigating, leaving the tab change to the caller.
        BottomNavTabs.entries.forEach { PlainButton(it.screenName) { switchTabs(it) } }
        PlainButton("Categories") { onNavigate.safeNavigate(SleepCategoryDetailsRoute) }
        // Both sections share one layout; each pair is a heading and its list, and an empty list
        // shows only the heading.
        listOf("Recently played" to sleepState.recentlyPlayed, "Sleep stories" to sleepState.sleepActivities).forEach { (title, list) ->
            Text(title, style = MaterialTheme.typography.titleMedium)
            // The id becomes a string route argument, e.g. id 12 gives SleepPlayerRoute("12").
            list.forEach { Text("${it.name} · ${it.coachName}", Modifier.clickable { onNavigate.safeNavigate(SleepPlayerRoute(it.id.toString())) }) }
        }
    }
}

/**
 * The sleep player for its route's activity (or what is playing); leaving it reloads recently played.
 * When a story ends it offers twenty more minutes or closing the app.
 */
@Composable
fun SleepPlayerScreen(sleepViewModel: SleepViewModel, eventHelper: EventHelper, onNavigate: NavHostController) {
    val entry = currentEntry(onNavigate)
    val lifecycleOwner = LocalLifecycleOwner.current
    // The observer effect is remembered on the same key as the DisposableEffect, so a new
    // lifecycle owner gets a new observer whose callback is loadRecentlyPlayedSleep.
    DisposableEffect(lifecycleOwner, effect = remember(lifecycleOwner) { LifecycleObserverEffect(lifecycleOwner, sleepViewModel::loadRecentlyPlayedSleep) })
    // A missing activityId argument becomes an empty string.
    ActivityPlayerScreen(entry?.arguments?.getString("activityId").orEmpty(), "Sleep", "Sleep", eventHelper, onNavigate) { shown, audioViewModel ->
        val state by audioViewModel.audioState.collectAsState()
        val downloadProgress by audioViewModel.downloadProgress.collectAsState()
        val timer by sleepViewModel.timer.collectAsState()
        val skipSleep by sleepViewModel.skipSleep.collectAsState()
        val service by MediaPlayerService.running.collectAsState()
        val context = LocalContext.current
        val timerScreen = remember { mutableStateOf(false) }
        // Keyed on the shown activity id, so each new activity starts unfavourited, and saveable
        // keeps the flag across activity recreation.
        var isFavorite by rememberSaveable(shown.id) { mutableStateOf(false) }
        val onEvent = remember(audioViewModel) { audioViewModel::onUiEvent }
        LaunchedEffect(shown.id) { audioViewModel.refreshDownload(shown) }
        // Navigates when the flag turns true and then resets it; the reset restarts this effect
        // with false, which does nothing but lets the next press fire again.
        LaunchedEffect(timerScreen.value) {
            if (timerScreen.value) onNavigate.safeNavigate(SleepTimerScreenRoute)
            timerScreen.value = false
        }
        // Timer label: a set timer shows its minutes, e.g. 30 gives "30 min"; with no timer,
        // skip-sleep shows "20 min", otherwise "Off".
        SleepPlayerItemContent(
            shown, 220f, rememberAsyncImagePainter(shown.imageUrl), state.isCompleted, state, onEvent, shown.imageUrl.orEmpty(),
            MaterialTheme.typography, isFavorite, { isFavorite = !isFavorite }, { audioViewModel.download(shown) }, downloadProgress, false,
            timer?.let { "${it.minutes} min" } ?: if (skipSleep) "20 min" else "Off", { shareActivity(context, shown) },
            { audioViewModel.deleteDownload(shown) }, sleepViewModel::setTimer, service, sleepViewModel::setSkipSleep, eventHelper, timerScreen,
        ).invoke(this)
        if (state.isCompleted) {
            Text("Still awake?")
            PlainButton("Play 20 more minutes") {
                // The twenty-minute stop is set up first, and only then is the current playback
                // state handed to PlayPauseIfStopped.
                TwentyMinuteSleepAction(sleepViewModel::setSkipSleep, sleepViewModel::setTimer, service).invoke()
                PlayPauseIfStopped(state, onEvent).invoke()
            }
            PlainButton("Skip sleep and close") { SkipSleepAndFinish(sleepViewModel::setSkipSleep, context).invoke() }
        }
    }
}

/** Picks when playback stops: one of the AudioStoppageTime lengths, or off. */
@Composable
fun SleepTimerScreen(sleepViewModel: SleepViewModel, eventHelper: EventHelper, onNavigate: NavHostController) {
    val timer by sleepViewModel.timer.collectAsState()
    val service by MediaPlayerService.running.collectAsState()
    PlainScreen("Sleep timer", onNavigate, eventHelper) {
        // Copied to a local val because a delegated property cannot be smart-cast; the click
        // lambdas below rely on it being non-null.
        val running = service
        if (running == null) Text("Start a sleep story to set a timer.")
        else (AudioStoppageTime.entries + null).forEach { time ->
            PlainButton((time?.let { "${it.minutes} minutes" } ?: "Off") + if (timer == time) " ✓" else "") {
                // Clearing skip-sleep first means that choosing Off leaves the player label at
                // "Off" rather than "20 min".
                sleepViewModel.setSkipSleep(false)
                sleepViewModel.setTimer(time)
                // The scheduled stop carries a callback that sets the view model timer back to
                // null.
                if (time == null) running.cancelMediaStoppage() else running.scheduleMediaStoppage(time, { sleepViewModel.setTimer(null) }, true)
                onNavigate.navigateUp()
            }
        }
    }
}
