package level.game

import android.util.Log

private const val TAG = "RefreshActivities"

/** Group meditation rooms have no backend here; the check is only logged. */
fun fetchSocketRoomInfo() {
    Log.d(TAG, "fetchSocketRoomInfo: no group meditation rooms to fetch")
}

/** Refreshes the signed-in user's plan (premium or not). */
suspend fun checkSubscriptionDetails(activity: MainActivity) {
    activity.getPlan()
    Log.d(TAG, "checkSubscriptionDetails: premium=${activity.levelContext.isCurrentUserPremium.value}")
}

fun checkFriendsRequest() {
    Log.d(TAG, "checkFriendsRequest: no friend requests service")
}

fun checkMissedChat() {
    Log.d(TAG, "checkMissedChat: no chat service")
}

fun checkForPendingPaymentVerifications() {
    Log.d(TAG, "checkForPendingPaymentVerifications: no pending payments service")
}

fun checkForProductAccessibilityUpdates() {
    Log.d(TAG, "checkForProductAccessibilityUpdates: no product access service")
}
