/*
 * Wraps ReferralViewModel.onReferralCodeShared as a plain (Boolean) -> Unit callback, with the
 * view model and Context bound up front.
 */
package level.game.utils

import android.content.Context

import level.game.level_core.screens.referral.ReferralViewModel

class ReferralCodeSharedHandler(
    private val referralViewModel: ReferralViewModel,
    private val context: Context,
): (Boolean) -> Unit {
    override operator fun invoke(shared: Boolean) {
        referralViewModel.onReferralCodeShared(context, shared)

    }

}
