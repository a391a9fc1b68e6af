package level.game.utils

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.navigation.NavHostController
import coil.compose.rememberAsyncImagePainter
import level.game.event.HomeScreenState
import level.game.feature_media_player.audio.data.MediaPlayerService
import level.game.feature_media_player.audio.presentation.AudioViewModel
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
import level.game.level_core.domain.ActivityResponse
import level.game.level_core.domain.AudioStoppageTime
import level.game.navigation.BottomNavTabs
import unnamed.levelContext

/** The Sleep tab: the sleep stories, what the user played last, and a button per tab. */
@OptIn(ExperimentalLayoutApi::class)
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
    LaunchedEffect(Unit) {
        sleepViewModel.loadSleepActivities()
        sleepViewModel.loadRecentlyPlayedSleep()
    }
    PlainScreen("Sleep", eventHelper = onEvent, bottomPadding = bottomPadding) {
        FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            BottomNavTabs.entries.forEach { tab -> PlainButton(tab.screenName) { switchTabs(tab) } }
        }
        PlainButton("Categories") { onNavigate.safeNavigate(SleepCategoryDetailsRoute) }
        Text("Recently played", style = MaterialTheme.typography.titleMedium)
        if (sleepState.recentlyPlayed.isEmpty()) Text("Nothing yet")
        sleepState.recentlyPlayed.forEach { SleepActivityRow(it, onNavigate) }
        Text("Sleep stories", style = MaterialTheme.typography.titleMedium)
        when {
            sleepState.isLoading -> Text("Loading…")
            sleepState.error != null -> Text(sleepState.error.orEmpty())
        }
        sleepState.sleepActivities.forEach { SleepActivityRow(it, onNavigate) }
    }
}

@Composable
private fun SleepActivityRow(activity: ActivityResponse, navController: NavHostController) {
    Text(
        text = listOfNotNull(activity.name, activity.coachName).joinToString(" · "),
        modifier = Modifier
            .fillMaxWidth()
            .clickable { navController.safeNavigate(SleepPlayerRoute(activityId = activity.id?.toString().orEmpty())) }
    )
}

/**
 * The sleep player for the activity of its route (or what is playing when none is given). Leaving
 * it reloads the recently played sleep stories. When a story ends it offers twenty more minutes or
 * closing the app.
 */
@Composable
fun SleepPlayerScreen(sleepViewModel: SleepViewModel, eventHelper: EventHelper, onNavigate: NavHostController) {
    val entry = currentEntry(onNavigate)
    val activityId = remember(entry) { entry?.arguments?.getString("activityId").orEmpty() }
    val audioViewModel: AudioViewModel = hiltViewModel()
    val context = LocalContext.current
    val levelContext = levelContext()
    val scope = rememberCoroutineScope()
    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(
        lifecycleOwner,
        effect = remember(lifecycleOwner) {
            LifecycleObserverEffect(lifecycleOwner) { sleepViewModel.loadRecentlyPlayedSleep() }
        }
    )

    val currentActivity = sleepViewModel.currentActivity.collectAsState()
    val activityError by sleepViewModel.activityError.collectAsState()
    val playback by audioViewModel.levelPlayer.playback.collectAsState()
    val state by audioViewModel.audioState.collectAsState()
    val downloadProgress by audioViewModel.downloadProgress.collectAsState()
    val timer by sleepViewModel.timer.collectAsState()
    val skipSleep by sleepViewModel.skipSleep.collectAsState()
    val favoriteIds by sleepViewModel.favoriteIds.collectAsState()
    val service by MediaPlayerService.running.collectAsState()
    val isTimerScreenVisible = remember { mutableStateOf(false) }
    val isFirstPlay = remember { mutableStateOf(true) }
    var started by rememberSaveable { mutableStateOf(false) }

    LaunchedEffect(activityId) {
        if (activityId.isNotEmpty()) sleepViewModel.loadActivity(activityId)
    }
    // The view model is shared by the sleep screens, so only the activity of this route counts.
    val loaded = currentActivity.value?.takeIf { activityId.isNotEmpty() && it.id?.toString() == activityId }
    LaunchedEffect(loaded) {
        if (loaded != null && !started) {
            started = true
            SeriesPaymentGate(
                levelContext, onNavigate, context, eventHelper, scope, currentActivity,
                audioViewModel, "Sleep", "Player", isFirstPlay
            ).run()
        }
    }
    LaunchedEffect(loaded?.id) { loaded?.let { audioViewModel.refreshDownload(it) } }
    LaunchedEffect(isTimerScreenVisible.value) {
        if (isTimerScreenVisible.value) {
            isTimerScreenVisible.value = false
            onNavigate.safeNavigate(SleepTimerScreenRoute)
        }
    }

    val shown = if (activityId.isEmpty()) playback.activity else loaded
    val onEvent = remember(audioViewModel) { audioViewModel::onUiEvent }
    val onTimerSet = remember(sleepViewModel) { sleepViewModel::setTimer }
    val setSkipSleep = remember(sleepViewModel) { sleepViewModel::setSkipSleep }
    val currentTimer = when {
        timer != null -> "${timer?.minutes} min"
        skipSleep -> "${AudioStoppageTime.TWENTY_MINUTES.minutes} min"
        else -> "Off"
    }
    val painter = rememberAsyncImagePainter(shown?.imageUrl)
    val typography = MaterialTheme.typography

    Surface(modifier = Modifier.fillMaxSize()) {
        LazyColumn(contentPadding = PaddingValues(bottom = 16.dp)) {
            item {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    IconButton(onClick = { onNavigate.navigateUp() }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                    Text(text = "Sleep", style = MaterialTheme.typography.headlineSmall)
                }
            }
            if (shown == null) {
                item {
                    Text(
                        text = when {
                            activityError != null -> activityError.orEmpty()
                            activityId.isEmpty() -> "Nothing is playing"
                            else -> "Loading…"
                        }
                    )
                }
            } else {
                val itemContent = SleepPlayerItemContent(
                    response = shown,
                    thumbnailHeight = 220f,
                    painterState = painter,
                    hasEnded = state.isCompleted,
                    state = state,
                    onEvent = onEvent,
                    bannerUrl = shown.imageUrl.orEmpty(),
                    typography = typography,
                    isFavorite = shown.id in favoriteIds,
                    onFavoriteToggled = { sleepViewModel.toggleFavorite(shown.id) },
                    onDownload = { audioViewModel.download(shown) },
                    downloadProgress = downloadProgress,
                    isFromDownloads = false,
                    currentTimer = currentTimer,
                    onShare = { shareActivity(context, shown) },
                    onDelete = { audioViewModel.deleteDownload(shown) },
                    onTimerSet = onTimerSet,
                    sleepPlayerService = service,
                    skipSleep = setSkipSleep,
                    eventHelper = eventHelper,
                    isTimerScreenVisible = isTimerScreenVisible,
                )
                item { itemContent(this) }
                if (state.isCompleted) {
                    item {
                        Column(modifier = Modifier.padding(horizontal = 16.dp)) {
                            Text("Still awake?", style = typography.titleMedium)
                            PlainButton("Play 20 more minutes") {
                                TwentyMinuteSleepAction(setSkipSleep, onTimerSet, service).invoke()
                                PlayPauseIfStopped(state, onEvent).invoke()
                            }
                            PlainButton("Skip sleep and close") {
                                SkipSleepAndFinish(setSkipSleep, context).invoke()
                            }
                        }
                    }
                }
            }
        }
    }
}

/** Picks when playback stops: one of the AudioStoppageTime lengths, or off. */
@Composable
fun SleepTimerScreen(sleepViewModel: SleepViewModel, eventHelper: EventHelper, onNavigate: NavHostController) {
    val timer by sleepViewModel.timer.collectAsState()
    val service by MediaPlayerService.running.collectAsState()
    PlainScreen("Sleep timer", onNavigate, eventHelper) {
        val running = service
        if (running == null) {
            Text("Start a sleep story to set a timer.")
        } else {
            Text("Stop playing after:")
            AudioStoppageTime.entries.forEach { time ->
                val chosen = if (timer == time) " ✓" else ""
                PlainButton("${time.minutes} minutes$chosen") {
                    eventHelper.buttonClickedEvent("Timer ${time.minutes}", "Sleep")
                    sleepViewModel.setSkipSleep(false)
                    sleepViewModel.setTimer(time)
                    running.scheduleMediaStoppage(time, { sleepViewModel.setTimer(null) }, true)
                    onNavigate.navigateUp()
                }
            }
            PlainButton("Off" + if (timer == null) " ✓" else "") {
                sleepViewModel.setSkipSleep(false)
                sleepViewModel.setTimer(null)
                running.cancelMediaStoppage()
                onNavigate.navigateUp()
            }
        }
    }
}
