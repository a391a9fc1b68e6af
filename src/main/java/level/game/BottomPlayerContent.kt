/*
 * Draws the collapsed bottom player bar for the track described by the observed
 * CurrentPlayingMusic state, and turns its buttons into player commands. The bar sits at the
 * bottom of the surrounding box, above the bottom inset, and tapping it opens the full player
 * through the activity. Skip and play/pause go to the activity's levelPlayerListener as
 * PlayerEvents from coroutines in the given scope. Reset runs at once, in order: it clears the
 * live-music flag, stops the meditation service, then resets the player.
 */
package level.game

import android.content.Context
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import level.game.feature_media_player.common.PlayerEvents
import level.game.level_core.components.BottomPlayer
import level.game.level_core.extensions.inverseLerp
import level.game.level_core.ui.activityCardBackgroundColor
import level.game.utils.stopMeditationService

class BottomPlayerContent constructor(
    private val boxWithConstraintsScope: BoxWithConstraintsScope,
    private val paddingValues: PaddingValues,
    private val typography: Typography,
    private val observedPlayedMusic: State<CurrentPlayingMusic>,
    private val activity: MainActivity,
    private val scope: CoroutineScope,
    private val context: Context,
    private val isCurrentlyPlayingLiveMusic: MutableState<Boolean>,
    
    ) {
    
    /**
     * Called like a function from composition. Reading observedPlayedMusic.value during this call
     * subscribes it to that state, so any change to the current track recomposes the bar.
     */
    @Composable
    operator fun invoke(
        animatedVisibilityScope: AnimatedVisibilityScope
    ) {
        val musicProgress = observedPlayedMusic.value.musicProgress
        
        // Progress fraction is recomputed whenever the music progress changes
        val playedProgress = remember(musicProgress) {
            mutableFloatStateOf(
                inverseLerp(
                    0f,
                    observedPlayedMusic.value.musicDuration,
                    value = observedPlayedMusic.value.musicProgress
                )
            )
        }
        
        // Modifier.align exists only inside a box scope, which is why run is called on the stored
        // scope. Because padding comes before background and clickable, the bottom inset is
        // neither coloured nor tappable. Skip and play/pause return immediately while the event is
        // sent inside the launched coroutine.
        BottomPlayer(
            modifier = boxWithConstraintsScope
                .run { Modifier.align(Alignment.BottomCenter) }
                .padding(bottom = paddingValues.calculateBottomPadding())
                .fillMaxWidth()
                .background(activityCardBackgroundColor)
                .clickable(
                    onClick = OpenMusicPlayerHandler(activity)
                ),
            playerProgress = playedProgress.floatValue,
            musicImage = observedPlayedMusic.value.musicImage,
            musicName = observedPlayedMusic.value.musicName,
            typography = typography,
            activityID = "",
            isPlaying = observedPlayedMusic.value.isPlaying,
            onCancelMusic = LaunchPlayBackwardHandler(scope, activity),
            onSkipNextClicked = { scope.launch { activity.levelPlayerListener.onPlayerEvents(PlayerEvents.SeekToNext) } },
            onPlayPauseClicked = { scope.launch { activity.levelPlayerListener.onPlayerEvents(PlayerEvents.PlayPause) } },
            onResetPlayerClicked = {
                isCurrentlyPlayingLiveMusic.value = false
                stopMeditationService(context = context)
                activity.levelPlayerListener.resetPlayer()
            },
            isPracticeMode = false
        )
    }
}
