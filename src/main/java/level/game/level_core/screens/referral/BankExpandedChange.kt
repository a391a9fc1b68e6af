package level.game.level_core.screens.referral

import androidx.compose.runtime.MutableState

internal class BankExpandedChange(
    private val isBankExpanded: MutableState<Boolean>,
    private val isUPIExpanded: MutableState<Boolean>
) : (Boolean) -> Unit{
    /**
     * Collapsing never reopens the UPI section. Only expanding forces it closed.
     */
    override fun invoke(isExpanded: Boolean) {
        isBankExpanded.value = isExpanded
        // Only one payout section is open at a time
        if(isExpanded){
            isUPIExpanded.value = false
        }
    }

}
