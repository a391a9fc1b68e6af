package level.game.feature_onboarding.presentation

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** [ipChecked] and [loginType] are set in place by the screens, so every copy shares them as snapshot state. */
data class OnboardingState(
    private val ipCheckedState: MutableState<Boolean> = mutableStateOf(false),
    private val loginTypeState: MutableState<String> = mutableStateOf(""),
    val otpSentTo: String? = null,
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
) {
    var ipChecked by ipCheckedState
    var loginType by loginTypeState
}
