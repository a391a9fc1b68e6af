/*
 * Wraps navigateToReferralHistory as a no-argument function object that forwards every call.
 */
package level.game.level_core.screens.referral

internal class ReferralHistoryClick(private val navigateToReferralHistory: () -> Unit) : () -> Unit{
    override fun invoke() {
        navigateToReferralHistory()
    }

}
