/*
 * Adapts a String callback to onReferralCodeShared, always reporting shared as true and passing
 * the given user name along.
 */
package level.game.utils

import android.content.Context
import level.game.level_core.screens.referral.ReferralViewModel

internal class ReferralNameShareAction(
    private val referralViewModel: ReferralViewModel,
    private val context: Context,
) : (String) -> Unit {

    override fun invoke(userName: String) {
        referralViewModel.onReferralCodeShared(context, true, userName)
    }
}
