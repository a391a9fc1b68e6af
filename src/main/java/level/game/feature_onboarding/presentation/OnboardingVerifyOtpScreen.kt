/*
 * Collects the contact and the OTP in saveable local state. Send OTP goes to the ViewModel, and
 * the code field appears only after a successful send sets the state's otpSentTo. The typed code
 * goes to onContinue, not to the ViewModel.
 */
package level.game.feature_onboarding.presentation

import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import level.game.feature_onboarding.events.OnboardingEvents

/** The phone number or email (per loginType), "Send OTP", then the code and "Continue". */
@Composable
fun OnboardingVerifyOtpScreen(
    onBack: () -> Unit,
    onContinue: (String) -> Unit,
    onEvent: (OnboardingEvents) -> Unit,
    state: OnboardingState,
) {
    // Any loginType other than "phone", including empty, is treated as email.
    val field = if (state.loginType == "phone") "Phone number" else "Email"
    var contact by rememberSaveable { mutableStateOf("") }
    var otp by rememberSaveable { mutableStateOf("") }
    OnboardingPage("Verify your ${field.lowercase()}", state.errorMessage) {
        OnboardingField(contact, field) { contact = it }
        Button({ onEvent(OnboardingEvents.SendOtp(contact)) }) { Text("Send OTP") }
        // otpSentTo is the trimmed contact that was sent, which may differ from what is typed now.
        state.otpSentTo?.let {
            Text("OTP sent to $it")
            OnboardingField(otp, "OTP") { otp = it }
            // onContinue receives the raw code; the caller decides how it is verified.
            Button({ onContinue(otp) }) { Text("Continue") }
        }
        TextButton(onBack) { Text("Back") }
    }
}
