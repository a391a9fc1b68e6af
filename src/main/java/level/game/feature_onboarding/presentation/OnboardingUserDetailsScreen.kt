/*
 * Collects a name in saveable local state and sends it with SaveUserDetails. OnboardingViewModel
 * calls onContinue only after the save succeeds, so a blank or failed save keeps the user here
 * with the state's error message.
 */
package level.game.feature_onboarding.presentation

import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import level.game.feature_onboarding.events.OnboardingEvents
import level.game.level_core.data.EventHelper

/** The user's name and "Continue"; [onContinue] runs once the name is saved. */
@Composable
fun OnboardingUserDetailsScreen(
    eventHelper: EventHelper,
    onEvent: (OnboardingEvents) -> Unit,
    onContinue: () -> Unit,
    state: OnboardingState,
) = OnboardingPage("What should we call you?", state.errorMessage) {
    // rememberSaveable keeps the typed name across configuration changes.
    var name by rememberSaveable { mutableStateOf("") }
    OnboardingField(name, "Name") { name = it }
    // The name is sent untrimmed; the ViewModel trims it and rejects blanks.
    Button({ onEvent(OnboardingEvents.SaveUserDetails(name, onContinue)) }) { Text("Continue") }
}
