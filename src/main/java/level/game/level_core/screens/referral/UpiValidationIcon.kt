/*
 * Composes a marker for the nullable isValidUPI flag: null shows nothing, true shows
 * referral_upi_correct and false shows referral_upi_incorrect, each sized 30dp.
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

internal class UpiValidationIcon(private val isValidUPI: Boolean?):@Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Only a non-null flag produces an image.
        if (isValidUPI != null) {
            if (isValidUPI) {
                Image(
                    painter = painterResource(id = R.drawable.referral_upi_correct),
                    contentDescription = "",
                    modifier = Modifier
                        .size(30.dp)
                        .padding(1.dp),
                )
            } else {
                // The larger 4dp inset draws this image at 22dp inside the same 30dp footprint,
                // against 28dp for the correct one.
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
