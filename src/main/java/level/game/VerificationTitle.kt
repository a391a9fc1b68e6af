/*
 * Shows a grey hint for the verification flow, picking the prompt from the current step and
 * whether the flow is for a phone number or an email.
 */
package level.game

import androidx.compose.material3.Text
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import level.game.event.HomeScreenState

internal class VerificationTitle(
    private val typography: Typography,
    private val rootState: State<HomeScreenState>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(
            text = when {
                // Step 2 is tested first, so a phone flow at step 2 still shows the OTP prompt
                // rather than the phone one.
                rootState.value.verificationStep == 2 -> "Enter the 6 digit OTP code"
                rootState.value.isForPhone -> "Enter Phone Number"
                else -> "Enter Email"
            },
            color = Color.Gray.copy(.5f),
            style = typography.bodyMedium
        )
    }
}
