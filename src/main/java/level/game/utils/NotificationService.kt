/*
 * Handles incoming Firebase push messages and token refreshes for CleverTap. A data message that
 * CleverTap recognizes has its payload copied into a Bundle. If that payload carries a
 * notification_id, a delivery report is sent as a JWT through HomeRepo, but only once the network
 * is available and within a three-second window. CleverTap is then asked to build the
 * notification. Refreshed tokens are forwarded to the default CleverTap instance.
 */
package level.game.utils

import android.os.Bundle
import android.util.Log
import com.clevertap.android.sdk.CleverTapAPI
import com.clevertap.android.sdk.pushnotification.fcm.CTFcmMessageHandler
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import level.game.domain.HomeRepo
import level.game.level_core.data.DataPreferencesManager
import level.game.level_core.data.JwtBuilder
import level.game.level_core.domain.NetworkConnectionManager
import level.game.level_core.extensions.getTodaysDateInUtc

@AndroidEntryPoint(FirebaseMessagingService::class)
class NotificationService : Hilt_NotificationService() {

    @Inject
    lateinit var dataPreferencesManager: DataPreferencesManager

    @Inject
    lateinit var homeRepo: HomeRepo

    @Inject
    lateinit var networkConnectionManager: NetworkConnectionManager

    @Inject
    lateinit var jwtBuilder: JwtBuilder

    /**
     * Runs the three-second timer for each delivery report. The network-observing job it cancels
     * runs in a separate scope created per message.
     */
    private val notificationScope = CoroutineScope(Dispatchers.IO)

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        try {
            if (message.data.isNotEmpty()) {
                val coScope = CoroutineScope(Dispatchers.IO)
                // The payload is copied into a Bundle because CleverTapAPI.getNotificationInfo
                // reads a Bundle. Messages it does not mark as from CleverTap are neither reported
                // nor shown.
                val bundle = Bundle()
                for ((key, value) in message.data) {
                    bundle.putString(key, value)
                }
                if (CleverTapAPI.getNotificationInfo(bundle).fromCleverTap) {
                    // Without a notification_id the message is still displayed at the end of this
                    // block, but no delivery report is sent.
                    if (bundle.getString("notification_id") != null) {
                        val type = bundle.getString("type") ?: ""

                        notificationScope.launch {
                            // Report delivery once the network is available, giving up after 3 seconds
                            val cancellable = coScope.launch {
                                // Every Available emission triggers a report. For example, if the
                                // status goes Available, Lost, Available within the window, the
                                // API is called twice.
                                networkConnectionManager.observe().collect { status ->
                                    if (status == NetworkConnectionManager.Status.Available) {
                                        try {
                                            val notificationId =
                                                bundle.getString("notification_id") ?: return@collect
                                            val deliveredAt = getTodaysDateInUtc("yyyy-MM-dd HH:mm:ss")

                                            val jwt = jwtBuilder.createJwt(
                                                mapOf(
                                                    "notification_id" to notificationId,
                                                    "delivered_at" to deliveredAt,
                                                    "type" to type
                                                )
                                            )

                                            homeRepo.callNotificationDeliveredApi(jwt)
                                        } catch (e: Exception) {
                                        }
                                    }
                                }
                            }
                            // The notification is already being displayed while this waits. After
                            // 3000 ms the collection stops, whether or not a report was sent.
                            delay(3000)
                            cancellable.cancel()
                        }
                    }
                    CTFcmMessageHandler().createNotification(applicationContext, message)
                }
            }
        } catch (e: Throwable) {
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        try {
            // When no default instance exists, the ?. skips the call and the token is not
            // registered.
            CleverTapAPI.getDefaultInstance(applicationContext)?.pushFcmRegistrationId(token, true)
        } catch (e: Exception) {
            Log.i("NotificationService", "onNewToken: $e")
        }
    }
}
