package level.game.level_core.screens.referral

import androidx.compose.runtime.MutableState

internal class UpiExpandedChange(
    private val isUPIExpanded: MutableState<Boolean>,
    private val isBankExpanded: MutableState<Boolean>
) :(Boolean) -> Unit{
    /**
     * Collapsing leaves the bank section as it is. Only expanding closes it.
     */
    override fun invoke(isExpanded: Boolean) {
        isUPIExpanded.value = isExpanded
        // Only one payout section is open at a time
        if(isExpanded) {
            isBankExpanded.value = false
        }
    }

}
