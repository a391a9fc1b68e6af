/*
 * Decides whether the pending meditation may play. A non-premium user opening an item whose isPaid
 * is 1 is sent to the payment screen; otherwise the audio state is reset, the item is loaded and
 * the playback service is started. The pending item is read from meditationToPlayState, and
 * nothing happens when it is null. Loading runs in a coroutine on the given scope.
 */
package level.game.utils

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavHostController

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

import level.game.feature_media_player.audio.presentation.AudioViewModel
import level.game.level_core.components.LevelContext
import level.game.level_core.constants.Screens
import level.game.level_core.data.EventHelper
import level.game.level_core.domain.ActivityResponse
import level.game.level_core.extensions.safeNavigate

class SeriesPaymentGate(
    private val levelContext: LevelContext,
    private val navController: NavHostController,
    private val context: Context,
    private val eventHelper: EventHelper,
    private val scope: CoroutineScope,
    private val meditationToPlayState: State<ActivityResponse?>,
    private val audioPlayerViewModel: AudioViewModel,
    private val imFrom: String,
    private val subSection: String,
    private val isFirstPlayState: MutableState<Boolean>
) {
    fun run() {
        meditationToPlayState.value?.let {
            val iapStatus = it.isPaid
            // Only the value 1 combined with a non-premium user leads to payment; any other isPaid
            // value plays.
            if (!levelContext.isCurrentUserPremium.value && iapStatus == 1) {
                // The current destination is popped and the meditation service stopped before
                // navigating to payment.
                navController.popBackStack()
                stopMeditationService(context)
                navController.safeNavigate(Screens.PaymentParent(imFrom = "Mind"), PaymentNavigationOptions)
                eventHelper.pageVisitEvent(
                    pageName = "Payment",
                    section = "Mind",
                    subSection = "Player"
                )
            } else {
                scope.launch {
                    // Because await follows async directly, startService waits until reset and
                    // loading have returned.
                    async {
                        // Clear previous audio state before starting new series
                        audioPlayerViewModel.resetStates()

                        levelContext.updateCoachNotificationData()

                        // The state is read again inside the coroutine, so a null here skips
                        // loading while the service still starts.
                        meditationToPlayState.value?.let { activityResponse ->
                            audioPlayerViewModel.loadActivityData(
                                activityResponse = activityResponse,
                                context = context,
                                isFromNotification = false,
                                imFrom = imFrom,
                                subSection = subSection,
                                seriesId = activityResponse.seriesId.toString(),
                                isFirstTime = isFirstPlayState.value,
                                isPremium = !levelContext.iapActivityData.value?.iapId.isNullOrEmpty(),
                                currentNoOfFreeTracks = levelContext.iapActivityData.value?.iapId?.toInt() ?: 0
                            )
                        }
                    }.await()
                    startService(context = context)
                }
            }
        }
    }
}
