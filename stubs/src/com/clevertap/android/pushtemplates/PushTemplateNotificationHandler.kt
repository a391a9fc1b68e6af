// Stand-in for CleverTap's push templates (not served by any registry here): hands a template push to CleverTap
// core's own renderer (title, message, actions), or does nothing without a CleverTap instance.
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

    override fun onNewToken(context: Context, token: String, pushType: PushType): Boolean = false
}
