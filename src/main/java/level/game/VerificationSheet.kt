/*
 * Shows the phone or email verification flow in a bottom sheet that the user cannot swipe away,
 * logs a page visit for it, and runs a countdown whose remaining milliseconds go to
 * verificationSheetBody. The root view model's startCountDown flag seeds the countdown, and this
 * sheet clears that flag through the view model when the time runs out.
 */
package level.game

import android.content.Context
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetValue
import androidx.compose.material3.Typography
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import level.game.event.HomeScreenState
import level.game.feature_media_player.audio.presentation.DismissNoOpAction

internal class VerificationSheet(
    private val activity: MainActivity,
    private val rootState: State<HomeScreenState>,
    private val localDensity: Density,
    private val columnHeightPx: MutableFloatState,
    private val columnHeightDp: MutableState<Dp>,
    private val typography: Typography,
    private val relocationRequester: BringIntoViewRequester,
    private val scope: CoroutineScope,
    private val context: Context,
    private val isVerificationBoxShow: MutableState<Boolean>
) : @Composable (AnimatedVisibilityScope) -> Unit {
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    override fun invoke(animatedVisibilityScope: AnimatedVisibilityScope) {
        // Sent once each time the sheet is shown, not on every recomposition.
        LaunchedEffect(rootState.value.isForPhone) {
            // Because isForPhone is the effect key, switching between phone and email while the
            // sheet is shown sends the event again with the other page name.
            activity.eventHelper.pageVisitEvent(
                if (rootState.value.isForPhone)
                    "Phone Verification"
                else
                    "Email Verification", "Today"
            )
        }
        // Rejecting the Hidden value stops the sheet from being dragged closed, and skipping the
        // partly expanded state opens it fully at once.
        val sheetState = rememberModalBottomSheetState(
            skipPartiallyExpanded = true,
            confirmValueChange = {
                it != SheetValue.Hidden
            }
        )
        // Restarts the countdown whenever the start flag changes
        val countdown = remember(rootState.value.startCountDown) {
            mutableLongStateOf(
                if (rootState.value.startCountDown)
                    30000L
                else 0L
            )
        }
        // Keyed on the state object, which remember replaces whenever the start flag changes, so
        // each new value starts a fresh loop. From 30000 the value is lowered before each
        // one-second wait: 29000 shows at once, 0 after about 29 s, and the loop ends after 30 s.
        // Starting from 0, the loop is skipped and the flag is cleared at once.
        LaunchedEffect(countdown) {
            while (countdown.longValue > 0) {
                countdown.longValue = countdown.longValue - 1000
                delay(1000)
            }
            // Clearing the flag makes remember produce a new zero state, which reruns this effect
            // once with nothing left to count.
            activity.rootViewModel.setCountDownStart(false)
        }
        // The transparent container and scrim leave the screen behind undimmed and leave the
        // sheet's whole look to its body content.
        ModalBottomSheet(
            onDismissRequest = DismissNoOpAction,
            sheetState = sheetState,
            containerColor = Color.Transparent,
            scrimColor = Color.Transparent,
            dragHandle = verificationDragHandle
        ) {
            verificationSheetBody(
                localDensity,
                activity,
                columnHeightPx,
                columnHeightDp,
                typography,
                rootState,
                relocationRequester,
                scope,
                context,
                countdown,
                isVerificationBoxShow
            )
        }
    }
}
