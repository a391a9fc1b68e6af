/*
 * Draws a status icon from the nullable isValidAccountNumber flag captured at construction: null
 * draws nothing, true draws the correct drawable and false draws the incorrect one, each in a 30dp
 * box.
 */
package level.game.level_core.screens.referral

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import level.game.level_resources.R

internal class NetBankingAccountNumberIcon(private val isValidAccountNumber : Boolean?):@Composable () -> Unit{
    @Composable
    override fun invoke() {
        // A null flag skips both branches, so nothing is composed.
        if (isValidAccountNumber != null) {
            if (isValidAccountNumber) {
                Image(
                    painter = painterResource(id = R.drawable.referral_upi_correct),
                    contentDescription = "",
                    modifier = Modifier
                        .size(30.dp)
                        .padding(1.dp),
                )
            } else {
                // Size is applied before padding, so the 4dp inset sits inside the 30dp box and
                // leaves a 22dp image (30 minus 2×4), against 28dp for the correct icon.
                Image(
                    painter = painterResource(id = R.drawable.referral_upi_incorrect),
                    contentDescription = "",
                    modifier = Modifier
                        .size(30.dp)
                        .padding(4.dp)
                )
            }
        }
    }

}
