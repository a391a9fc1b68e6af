/*
 * Picks an icon from the nullable isValidName flag given at construction and composes it when
 * invoked; a null flag composes nothing.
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

internal class NetBankingNameIcon(private val isValidName : Boolean?):@Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Null skips both branches, which leaves an empty slot rather than a placeholder image.
        if (isValidName != null) {
            if (isValidName) {
                // The 1dp padding sits inside the 30dp size, so the correct image fills 28dp.
                Image(
                    painter = painterResource(id = R.drawable.referral_upi_correct),
                    contentDescription = "",
                    modifier = Modifier
                        .size(30.dp)
                        .padding(1.dp),
                )
            } else {
                // Using 4dp instead of 1dp shrinks only the incorrect image, to 22dp, while the
                // outer box stays 30dp.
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
