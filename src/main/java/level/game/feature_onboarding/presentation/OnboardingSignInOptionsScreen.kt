/*
 * Draws one button per LoginSelection option and marks the option matching the shared loginType as
 * selected, both visually and for accessibility. Clicking Phone or Email writes its lowercase name
 * into loginType before onContinue runs; Google leaves loginType unchanged.
 */
package level.game.feature_onboarding.presentation

import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import level.game.feature_onboarding.events.OnboardingEvents
import level.game.level_core.data.EventHelper

/** Google, Phone, Email; the one matching the state's loginType is preselected (filled). */
@Composable
fun OnboardingSignInOptionsScreen(
    eventHelper: EventHelper,
    onBack: () -> Unit,
    onEvent: (OnboardingEvents) -> Unit,
    onContinue: (LoginSelection) -> Unit,
    scopedState: OnboardingState,
) = OnboardingPage("Sign in", scopedState.errorMessage) {
    // entries keeps declaration order: Google, Phone, Email.
    LoginSelection.entries.forEach { option ->
        val type = option.name.lowercase()
        // loginType holds lowercase names; for example, PHONE is stored and compared as "phone".
        val modifier = Modifier.semantics { selected = scopedState.loginType == type }
        // loginType must be written before onContinue, because OnboardingVerifyOtpScreen and
        // OnboardingViewModel read it to choose between phone and email.
        val onClick = {
            if (option != LoginSelection.GOOGLE) scopedState.loginType = type
            onContinue(option)
        }
        val label = @Composable { Text(type.replaceFirstChar { it.uppercase() }) }
        // A filled Button marks the selected option and the others are outlined. With loginType
        // empty, all three are outlined.
        if (scopedState.loginType == type) Button(onClick, modifier) { label() } else OutlinedButton(onClick, modifier) { label() }
    }
    TextButton(onBack) { Text("Back") }
}
