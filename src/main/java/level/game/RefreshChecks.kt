package level.game

import android.util.Log

// Stand-ins: no group rooms, friends, chat, payments or product access service exists here; these checks only log.
fun fetchSocketRoomInfo() = Log.d("Refresh", "socket rooms")

fun checkFriendsRequest() = Log.d("Refresh", "friend requests")

fun checkMissedChat() = Log.d("Refresh", "missed chat")

fun checkForPendingPaymentVerifications() = Log.d("Refresh", "pending payments")

fun checkForProductAccessibilityUpdates() = Log.d("Refresh", "product access")

suspend fun checkSubscriptionDetails(activity: MainActivity) = activity.getPlan()
