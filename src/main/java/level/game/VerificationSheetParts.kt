/*
 * Draws the two-step verification sheet from HomeScreenState. At step 1 the field takes a phone
 * number or email, and the button asks the root view model to send an OTP. At step 2 the field
 * takes a code of up to six digits, which the root view model then verifies. The view model owns
 * the step, contact, error and busy flag, and this code only reads them. The code owns the field
 * text, closes the sheet through the callback it hands to verifyContact, and reports its own
 * measured height.
 */
package level.game

import android.content.Context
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
import level.game.level_core.ui.activityCardBackgroundColor

/** Step 1 takes the phone number or email and sends an OTP; step 2 verifies the OTP through the backend. */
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
    val vm = activity.rootViewModel
    val otpStep = state.verificationStep == 2
    val phone = state.isForPhone
    // Keyed on the step and the channel, so the text resets when either changes. Step 1 prefills
    // the stored contact, and step 2 starts empty for the code.
    var input by remember(otpStep, phone) { mutableStateOf(if (otpStep) "" else state.verificationContact) }
    Column(
        Modifier.fillMaxWidth()
            .background(activityCardBackgroundColor, RoundedCornerShape(16.dp, 16.dp))
            .onGloballyPositioned {
                // Stores the height on every layout pass, both in pixels and, through the local
                // density, in dp. For example, 600 px at density 2 gives 300 dp.
                columnHeightPx.floatValue = it.size.height.toFloat()
                columnHeightDp.value = with(localDensity) { it.size.height.toDp() }
            }
            .bringIntoViewRequester(relocationRequester)
            .padding(20.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.weight(1f)) { VerificationTitle(typography, rootState)() }
            VerificationEditIcon(rootState)()
        }
        // At step 2 the input keeps only digits, at most six, so pasting "12-34 567" leaves
        // "123456". Step 1 keeps the text as typed. Gaining focus brings the sheet into view.
        OutlinedTextField(
            input,
            { input = if (otpStep) it.filter(Char::isDigit).take(6) else it },
            Modifier.fillMaxWidth().onFocusEvent { if (it.isFocused) scope.launch { relocationRequester.bringIntoView() } },
            label = { Text(if (otpStep) "OTP" else if (phone) "Phone number" else "Email") },
            singleLine = true,
            keyboardOptions = KeyboardOptions(
                keyboardType = if (otpStep) KeyboardType.NumberPassword else if (phone) KeyboardType.Phone else KeyboardType.Email
            )
        )
        // Disabled for blank input and while isVerifying is set, so this button cannot resend a
        // request that is already in flight.
        Button(
            { if (otpStep) vm.verifyContact(input) { isVerificationBoxShow.value = false } else vm.sendVerificationOtp(input) },
            enabled = input.isNotBlank() && !state.isVerifying
        ) { Text(if (otpStep) "Verify" else "Send OTP") }
        if (otpStep) {
            // countdown is in milliseconds and integer-divided, so 4500 shows 4s. The resend
            // button uses the stored contact rather than the field, because at step 2 the field
            // holds the code.
            if (countdown.longValue > 0) Text("Resend OTP in ${countdown.longValue / 1000}s")
            else TextButton({ vm.sendVerificationOtp(state.verificationContact) }) { Text("Resend OTP") }
        }
        // Shown below the controls at either step whenever the state carries an error.
        state.verificationError?.let { Text(it, color = Color(0xFFFF6B6B)) }
    }
}
