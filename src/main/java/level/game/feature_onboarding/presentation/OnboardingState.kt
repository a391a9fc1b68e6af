package level.game.feature_onboarding.presentation

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * State shared by the onboarding screens. [ipChecked] and [loginType] are set in place by the navigation (the
 * country lookup answers on another thread), so they are snapshot state shared by every copy of this state.
 */
data class OnboardingState(
    private val ipCheckedState: MutableState<Boolean> = mutableStateOf(false),
    private val loginTypeState: MutableState<String> = mutableStateOf(""),
    val contact: String = "",
    val otpSent: Boolean = false,
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val name: String = "",
) {
    var ipChecked by ipCheckedState
    var loginType by loginTypeState
}
