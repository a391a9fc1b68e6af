/*
 * Adapts a Boolean callback to onReferralCodeShared, forwarding the shared flag together with the
 * held Context.
 */
package level.game.utils

import android.content.Context
import level.game.level_core.screens.referral.ReferralViewModel

internal class ReferralFlagShareAction(
    private val referralViewModel: ReferralViewModel,
    private val context: Context,
) : (Boolean) -> Unit {

    override fun invoke(shared: Boolean) {
        referralViewModel.onReferralCodeShared(context, shared)
    }
}
