package level.game.feature_onboarding.presentation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import level.game.feature_onboarding.events.OnboardingEvents
import level.game.level_core.data.EventHelper

/** The user's name and "Continue"; [onContinue] runs once the name is saved. */
@Composable
fun OnboardingUserDetailsScreen(
    eventHelper: EventHelper,
    onEvent: (OnboardingEvents) -> Unit,
    onContinue: () -> Unit,
    state: OnboardingState,
) {
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(text = "What should we call you?", style = MaterialTheme.typography.headlineMedium)
        OutlinedTextField(
            value = state.name,
            onValueChange = { onEvent(OnboardingEvents.EnterName(it)) },
            label = { Text("Name") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        Button(
            onClick = { onEvent(OnboardingEvents.SaveUserDetails(onSaved = onContinue)) },
            enabled = !state.isLoading,
            modifier = Modifier.fillMaxWidth(),
        ) { Text("Continue") }
        state.errorMessage?.let { Text(text = it, color = MaterialTheme.colorScheme.error) }
    }
}
