package level.game.feature_onboarding.presentation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import level.game.feature_onboarding.events.OnboardingEvents
import level.game.level_core.data.EventHelper

/** Login options: Google, Phone, Email; the one matching the state's loginType is preselected (filled). */
@Composable
fun OnboardingSignInOptionsScreen(
    eventHelper: EventHelper,
    onBack: () -> Unit,
    onEvent: (OnboardingEvents) -> Unit,
    onContinue: (LoginSelection) -> Unit,
    scopedState: OnboardingState,
) {
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(text = "Sign in", style = MaterialTheme.typography.headlineMedium)
        LoginOptionButton("Google", preselected = false) { onContinue(LoginSelection.GOOGLE) }
        LoginOptionButton("Phone", preselected = scopedState.loginType == "phone") {
            onEvent(OnboardingEvents.SelectLoginType("phone"))
            onContinue(LoginSelection.PHONE)
        }
        LoginOptionButton("Email", preselected = scopedState.loginType == "email") {
            onEvent(OnboardingEvents.SelectLoginType("email"))
            onContinue(LoginSelection.EMAIL)
        }
        scopedState.errorMessage?.let { Text(text = it, color = MaterialTheme.colorScheme.error) }
        TextButton(onClick = onBack) { Text("Back") }
    }
}

@Composable
private fun LoginOptionButton(text: String, preselected: Boolean, onClick: () -> Unit) {
    val modifier = Modifier.fillMaxWidth().semantics { selected = preselected }
    if (preselected) {
        Button(onClick = onClick, modifier = modifier) { Text(text) }
    } else {
        OutlinedButton(onClick = onClick, modifier = modifier) { Text(text) }
    }
}
