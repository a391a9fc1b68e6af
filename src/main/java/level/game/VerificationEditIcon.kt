/*
 * Draws a purple edit icon in the verification flow at every step except step 2, reading the step
 * from the shared home screen state on each recomposition.
 */
package level.game

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import level.game.event.HomeScreenState
import level.game.level_core.ui.purpleIconColor
import level.game.level_resources.R

internal class VerificationEditIcon(
    private val rootState: State<HomeScreenState>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Editing is only offered before the OTP step
        if (rootState.value.verificationStep != 2) {
            // The icon has no click handler here; its content description gives screen readers the
            // label Edit.
            Icon(
                painter = painterResource(id = R.drawable.ic_edit),
                contentDescription = "Edit",
                modifier = Modifier.padding(16.dp),
                tint = purpleIconColor
            )
        }
    }
}
