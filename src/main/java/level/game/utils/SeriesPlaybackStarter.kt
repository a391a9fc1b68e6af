/*
 * Starts playback of a series once its items are loaded, logging a start event and then loading
 * one item into the audio view model before starting the playback service. When indexOfItemToStart
 * is 0, the item matching the view model's activityToPlay is loaded. Otherwise the item at that
 * index is first reported to the meditation view model as played and then loaded. Nothing runs
 * while seriesData is empty.
 */
package level.game.utils

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import java.util.concurrent.TimeUnit

import level.game.feature_media_player.audio.presentation.AudioViewModel
import level.game.feature_mind.presentation.states.MeditationDetailsUiState
import level.game.feature_mind.presentation.states.MeditationScreenEvents
import level.game.feature_mind.presentation.viewmodels.MeditationViewModel
import level.game.level_core.components.LevelContext
import level.game.level_core.data.EventHelper

class SeriesPlaybackStarter(
    private val meditationViewModel: MeditationViewModel,
    private val shouldScroll: String?,
    private val eventHelper: EventHelper,
    private val imFrom: String,
    private val subSection: String,
    private val indexOfItemToStart: Int,
    private val levelContext: LevelContext,
    private val audioPlayerViewModel: AudioViewModel,
    private val context: Context,
    private val seriesId: String,
    private val meditationDetailsUiState: State<MeditationDetailsUiState>,
    private val isFirstPlayState: MutableState<Boolean>
) {
    /**
     * Both load paths derive their arguments from iapActivityData the same way: premium when its
     * iapId is non-empty, and the free-track count is that iapId parsed as an Int, or 0 when it is
     * null.
     */
    fun run() {
        val activityToPlay = meditationViewModel.activityToPlay
        val seriesState = meditationDetailsUiState.value
        // An empty series returns without logging, loading or starting the service.
        if (seriesState.seriesData.isNotEmpty()) {
            // The start event is skipped only when shouldScroll is the string "1"; null or any
            // other value logs it.
            if (shouldScroll != "1") {
                // The duration is sent in whole minutes, truncated: 150 seconds gives "2", and a
                // missing activity gives "0". Other fields interpolated from a null activity
                // become the text "null".
                eventHelper.activityEvent(
                    coachName = activityToPlay.value?.coachName ?: "",
                    category = "Meditation",
                    action = EventHelper.ActivityAction.Start,
                    imFrom = imFrom,
                    subSection = subSection,
                    activityId = "${activityToPlay.value?.id}",
                    activityName = "${activityToPlay.value?.name}",
                    activityUrl = "${activityToPlay.value?.activityUrl}",
                    activityType = activityToPlay.value?.category ?: "",
                    activityDuration = "${TimeUnit.SECONDS.toMinutes(activityToPlay.value?.timeInSeconds?.toLong() ?: 0)}",
                    activityTime = "",
                    activityForTime = ""
                )
            }

            if (indexOfItemToStart == 0) {
                // If no item matches activityToPlay's id, nothing is loaded, yet the service below
                // still starts.
                seriesState.seriesData.find { it.id == activityToPlay.value?.id }?.let {
                    audioPlayerViewModel.loadActivityData(
                        activityResponse = it,
                        context = context,
                        isFromNotification = false,
                        imFrom = imFrom,
                        subSection = subSection,
                        seriesId = seriesId,
                        isFirstTime = isFirstPlayState.value,
                        isPremium = !levelContext.iapActivityData.value?.iapId.isNullOrEmpty(),
                        currentNoOfFreeTracks = levelContext.iapActivityData.value?.iapId?.toInt() ?: 0,
                    )
                }
            } else {
                // Out-of-range indexes fall back to the first item of the series
                val index = if (indexOfItemToStart > seriesState.seriesData.lastIndex) 0 else indexOfItemToStart
                
                // This event is sent only on the index path. With three items, lastIndex is 2, so
                // an index of 5 reports and loads item 0.
                meditationViewModel.onEvent(MeditationScreenEvents.OnSeriesItemPlayed(seriesState.seriesData[index]))
                
                audioPlayerViewModel.loadActivityData(
                    activityResponse = seriesState.seriesData[index],
                    context = context,
                    isFromNotification = false,
                    imFrom = imFrom,
                    subSection = subSection,
                    seriesId = seriesId,
                    isFirstTime = isFirstPlayState.value,
                    isPremium = !levelContext.iapActivityData.value?.iapId.isNullOrEmpty(),
                    currentNoOfFreeTracks = levelContext.iapActivityData.value?.iapId?.toInt() ?: 0,
                )
            }
            // Runs after either branch, whether or not an item was loaded.
            startService(context = context)
        }
    }
}
