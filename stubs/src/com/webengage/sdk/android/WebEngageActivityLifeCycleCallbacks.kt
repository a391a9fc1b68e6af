// Stand-in for WebEngage's WebEngageActivityLifeCycleCallbacks (not served by any registry here): records nothing.
package com.webengage.sdk.android

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle

/**
 * Ignores arguments and callbacks; WebEngage's real class starts its SDK and tracks activities.
 */
class WebEngageActivityLifeCycleCallbacks(context: Context, config: WebEngageConfig) : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
