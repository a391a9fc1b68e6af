package level.game.feature_onboarding.presentation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import level.game.feature_onboarding.events.OnboardingEvents

/** The phone number or email (per loginType), "Send OTP", then the code and "Continue". */
@Composable
fun OnboardingVerifyOtpScreen(
    onBack: () -> Unit,
    onContinue: (String) -> Unit,
    onEvent: (OnboardingEvents) -> Unit,
    state: OnboardingState,
) {
    val isPhone = state.loginType == "phone"
    var otp by rememberSaveable { mutableStateOf("") }
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = if (isPhone) "Verify your phone number" else "Verify your email",
            style = MaterialTheme.typography.headlineMedium,
        )
        OutlinedTextField(
            value = state.contact,
            onValueChange = { onEvent(OnboardingEvents.EnterContact(it)) },
            label = { Text(if (isPhone) "Phone number" else "Email") },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = if (isPhone) KeyboardType.Phone else KeyboardType.Email),
            modifier = Modifier.fillMaxWidth(),
        )
        Button(
            onClick = { onEvent(OnboardingEvents.SendOtp) },
            enabled = !state.isLoading,
            modifier = Modifier.fillMaxWidth(),
        ) { Text("Send OTP") }
        if (state.otpSent) {
            Text("OTP sent to ${state.contact}")
            OutlinedTextField(
                value = otp,
                onValueChange = { otp = it },
                label = { Text("OTP") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                modifier = Modifier.fillMaxWidth(),
            )
            Button(
                onClick = { onContinue(otp) },
                enabled = !state.isLoading,
                modifier = Modifier.fillMaxWidth(),
            ) { Text("Continue") }
        }
        state.errorMessage?.let { Text(text = it, color = MaterialTheme.colorScheme.error) }
        TextButton(onClick = onBack) { Text("Back") }
    }
}
