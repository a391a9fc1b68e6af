/*
 * Renders one lazy-list item of the sleep player by forwarding its constructor values to
 * AudioPlayer. Text fields come from the ActivityResponse. User actions are wrapped in small
 * callable classes: seeking goes through SeekToAction and the skip-sleep control through
 * TwentyMinuteTimerAction. Opening the timer screen goes through TimerScreenOpenAction, which sets
 * the shared isTimerScreenVisible state. The breathe control is wired to NoOpAction, so it does
 * nothing here.
 */
package level.game.feature_media_player.audio.presentation

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import coil.compose.AsyncImagePainter

import level.game.feature_media_player.audio.data.MediaPlayerService
import level.game.level_core.constants.DownloadProgress
import level.game.level_core.data.EventHelper
import level.game.level_core.domain.ActivityResponse
import level.game.level_core.domain.AudioStoppageTime
import level.game.level_core.extensions.getFormattedCategoryStringForThisActivity

class SleepPlayerItemContent(
    private val response: ActivityResponse,
    private val thumbnailHeight:Float,
    private val painterState:AsyncImagePainter,
    private val hasEnded:Boolean,
    private val state: AudioPlayerStates,
    private val onEvent:(UIEvents)-> Unit,
    private val bannerUrl:String,
    private val typography: Typography,
    private val isFavorite:Boolean,
    private val onFavoriteToggled:()->Unit,
    private val onDownload:()->Unit,
    private val downloadProgress: DownloadProgress,
    private val isFromDownloads:Boolean,
    private val currentTimer:String,
    private val onShare:()->Unit,
    private val onDelete:()->Unit,
    private val onTimerSet:(AudioStoppageTime?) -> Unit,
    private val sleepPlayerService:MediaPlayerService?,
    private val skipSleep: (Boolean) -> Unit,
    private val eventHelper:EventHelper?,
    private val isTimerScreenVisible:MutableState<Boolean>
): @Composable (LazyItemScope) -> Unit {
    /**
     * Of the callbacks built here, only onSeekTo is remembered; new TwentyMinuteTimerAction and
     * TimerScreenOpenAction instances are created on every recomposition, and itemScope is not
     * used.
     */
    @Composable
    override fun invoke(itemScope:LazyItemScope){
    // The seek callback is kept across recompositions as long as onEvent is unchanged
    val onSeekTo = remember(onEvent) { SeekToAction(onEvent) }
    // A null name, coach name or description becomes an empty string. When
    // getFormattedCategoryStringForThisActivity yields null, the category falls back to "Sleep
    // Stories". For example, a response with no description shows an empty description rather than
    // failing.
    AudioPlayer(
        thumbnailHeight = thumbnailHeight,
        painterState = painterState,
        hasEnded = hasEnded,
        state = state,
        onEvent = onEvent,
        skipSleep = TwentyMinuteTimerAction(
            onTimerSet,
            sleepPlayerService,
            skipSleep
        ),
        skipBreathe = NoOpAction,
        backgroundArt = bannerUrl,
        title = response.name ?: "",
        coachName = response.coachName ?: "",
        type = typography,
        onSeekTo = onSeekTo,
        isFavorite = isFavorite,
        onFavoriteToggled = onFavoriteToggled,
        onDownload = onDownload,
        downloadProgress = downloadProgress,
        isFromDownloads = isFromDownloads,
        onTimerScreenOpen = TimerScreenOpenAction(
            eventHelper,
            isTimerScreenVisible
        ),
        currentTimer = currentTimer,
        onShare = onShare,
        onDelete = onDelete,
        description = response.description ?: "",
        category = getFormattedCategoryStringForThisActivity(response) ?: "Sleep Stories"
    )
}}
