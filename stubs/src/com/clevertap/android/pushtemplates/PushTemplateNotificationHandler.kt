// Stand-in for CleverTap's push templates (com.clevertap.android:push-templates), which no registry
// here serves. CleverTap core hands template pushes to this handler; it renders them with core's
// own renderer (title, message and actions, without the template layouts), or does nothing when
// there is no CleverTap instance.
package com.clevertap.android.pushtemplates

import android.content.Context
import android.os.Bundle
import com.clevertap.android.sdk.CleverTapAPI
import com.clevertap.android.sdk.interfaces.NotificationHandler
import com.clevertap.android.sdk.pushnotification.CoreNotificationRenderer
import com.clevertap.android.sdk.pushnotification.PushType

class PushTemplateNotificationHandler : NotificationHandler {

    override fun onMessageReceived(context: Context, bundle: Bundle, pushType: String): Boolean {
        val cleverTap = CleverTapAPI.getDefaultInstance(context) ?: return false
        cleverTap.renderPushNotificationOnCallerThread(CoreNotificationRenderer(), context, bundle)
        return true
    }

    // Core registers the token itself; templates add nothing to that.
    override fun onNewToken(context: Context, token: String, pushType: PushType): Boolean = false
}
