package level.game

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusEvent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import level.game.event.HomeScreenState
import level.game.feature_media_player.audio.presentation.DismissNoOpAction
import level.game.level_core.ui.activityCardBackgroundColor

/** The verification sheet refuses to be dismissed; it closes through its own buttons. */
val dismissVerificationSheet: () -> Unit = DismissNoOpAction

/** The verification sheet has no drag handle. */
val verificationDragHandle: @Composable () -> Unit = `lambda-1`

/**
 * The verification sheet's content: the phone number or email, then the OTP sent to it with the
 * resend countdown. A verified contact is saved to the user and the sheet closes.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun verificationSheetBody(
    localDensity: Density,
    activity: MainActivity,
    columnHeightPx: MutableFloatState,
    columnHeightDp: MutableState<Dp>,
    typography: Typography,
    rootState: State<HomeScreenState>,
    relocationRequester: BringIntoViewRequester,
    scope: CoroutineScope,
    context: Context,
    countdown: MutableLongState,
    isVerificationBoxShow: MutableState<Boolean>
) {
    val state = rootState.value
    val viewModel = activity.rootViewModel
    var contact by remember(state.isForPhone) { mutableStateOf(state.verificationContact) }
    var otp by remember(state.verificationStep) { mutableStateOf("") }
    val bringIntoView = Modifier.onFocusEvent {
        if (it.isFocused) scope.launch { relocationRequester.bringIntoView() }
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(activityCardBackgroundColor, RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp))
            .onGloballyPositioned {
                columnHeightPx.floatValue = it.size.height.toFloat()
                columnHeightDp.value = with(localDensity) { it.size.height.toDp() }
            }
            .bringIntoViewRequester(relocationRequester)
            .padding(20.dp)
    ) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Box(modifier = Modifier.weight(1f)) { VerificationTitle(typography, rootState)() }
            VerificationEditIcon(rootState)()
        }
        if (state.verificationStep == 2) {
            Text("Code sent to ${state.verificationContact}", color = Color.White, style = typography.bodyMedium)
            OutlinedTextField(
                value = otp,
                onValueChange = { value -> otp = value.filter { it.isDigit() }.take(6) },
                label = { Text("OTP") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                modifier = Modifier.fillMaxWidth().then(bringIntoView)
            )
            Button(
                onClick = {
                    viewModel.verifyContact(otp) {
                        isVerificationBoxShow.value = false
                        Toast.makeText(context, "Verified", Toast.LENGTH_SHORT).show()
                    }
                },
                enabled = otp.isNotEmpty() && !state.isVerifying,
                modifier = Modifier.fillMaxWidth()
            ) { Text("Verify") }
            if (countdown.longValue > 0) {
                Text("Resend OTP in ${countdown.longValue / 1000}s", color = Color.Gray, style = typography.bodySmall)
            } else {
                TextButton(onClick = { viewModel.sendVerificationOtp(state.verificationContact) }) { Text("Resend OTP") }
            }
            TextButton(onClick = { viewModel.editVerificationContact() }) {
                Text(if (state.isForPhone) "Change phone number" else "Change email")
            }
        } else {
            OutlinedTextField(
                value = contact,
                onValueChange = { contact = it },
                label = { Text(if (state.isForPhone) "Phone number" else "Email") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(
                    keyboardType = if (state.isForPhone) KeyboardType.Phone else KeyboardType.Email
                ),
                modifier = Modifier.fillMaxWidth().then(bringIntoView)
            )
            Button(
                onClick = { viewModel.sendVerificationOtp(contact) },
                enabled = contact.isNotBlank() && !state.isVerifying,
                modifier = Modifier.fillMaxWidth()
            ) { Text("Send OTP") }
        }
        state.verificationError?.let { Text(it, color = Color(0xFFFF6B6B), style = typography.bodySmall) }
        TextButton(onClick = { isVerificationBoxShow.value = false }) { Text("Close") }
    }
}
