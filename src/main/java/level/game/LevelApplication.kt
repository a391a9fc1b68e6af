/*
 * The application class sets up the app process: it supplies a WorkManager configuration and a
 * Coil image loader, and in onCreate it registers CleverTap push handling, a crash handler,
 * Firebase and WebEngage activity tracking. The WorkManager configuration and the
 * notification-click reporting use dependencies that Hilt injects, so they only work once
 * super.onCreate() has run. When a push notification is clicked, the app waits up to three seconds
 * for the network and reports the click through the home repository as a signed JWT payload. A
 * nested lifecycle callback counts started activities and writes a foreground or background flag
 * to preferences whenever that count moves between zero and one.
 */
package level.game

import android.app.Activity
import android.app.Application
import android.os.Build
import android.os.Bundle
import android.util.Log

import androidx.hilt.work.HiltWorkerFactory
import androidx.work.Configuration

import coil.ImageLoader
import coil.ImageLoaderFactory
import coil.disk.DiskCache
import coil.memory.MemoryCache
import coil.request.CachePolicy
import coil.util.DebugLogger

import com.clevertap.android.pushtemplates.PushTemplateNotificationHandler
import com.clevertap.android.sdk.ActivityLifecycleCallback
import com.clevertap.android.sdk.CleverTapAPI
import com.clevertap.android.sdk.pushnotification.CTPushNotificationListener
import com.google.firebase.Firebase
import com.google.firebase.initialize
import com.webengage.sdk.android.WebEngageActivityLifeCycleCallbacks
import com.webengage.sdk.android.WebEngageConfig

import dagger.hilt.android.HiltAndroidApp

import java.util.HashMap

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import level.game.domain.HomeRepo
import level.game.level_core.components.LevelContext
import level.game.level_core.data.DataPreferencesManager
import level.game.level_core.data.JwtBuilder
import level.game.level_core.domain.NetworkConnectionManager
import level.game.level_core.extensions.getTodaysDateInUtc
import level.game.level_resources.R
import level.game.utils.CustomExceptionHandler

@HiltAndroidApp(Application::class)
class LevelApplication : Hilt_LevelApplication(), Configuration.Provider,
    ImageLoaderFactory, CTPushNotificationListener {

    /**
     * These lateinit fields are filled by Hilt during super.onCreate(). Reading any of them
     * earlier throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var workerFactory: HiltWorkerFactory

    @Inject
    lateinit var homeRepository: HomeRepo

    @Inject
    lateinit var jwtBuilder: JwtBuilder

    @Inject
    lateinit var levelContext: LevelContext

    @Inject
    lateinit var dataPreferencesManager: DataPreferencesManager

    @Inject
    lateinit var networkManager: NetworkConnectionManager

    /**
     * Number of activities that have been started and not yet stopped. Zero means no activity is
     * visible, so the app is treated as backgrounded.
     */
    private var foregroundActivities = 0
    /**
     * The configuration is rebuilt on each read. It depends on the injected workerFactory, so it
     * is only valid after injection has run.
     */
    override val workManagerConfiguration: Configuration get() =
        Configuration.Builder()
            .setWorkerFactory(workerFactory)
            .setDefaultProcessName(packageName)
            .build()

    /**
     * maxSizePercent takes fractions, so the memory cache gets 30% of the app's available memory
     * and the disk cache gets 3% of the disk space under cacheDir.
     */
    override fun newImageLoader(): ImageLoader {
        return ImageLoader(this).newBuilder()
            .memoryCachePolicy(CachePolicy.ENABLED)
            .memoryCache {
                MemoryCache.Builder(this).maxSizePercent(0.3).strongReferencesEnabled(true).build()
            }
            .diskCachePolicy(CachePolicy.ENABLED) // Optionally, you can enable disk cache as well
            .diskCache {
                DiskCache.Builder().maxSizePercent(0.03).directory(cacheDir).build()

            }
            .logger(DebugLogger()) // Optionally, you can enable logging
            .build()
    }


    override fun onCreate() {
        ActivityLifecycleCallback.register(this)
        super.onCreate()

        //CleverTap
        val cleverTapInstance = CleverTapAPI.getDefaultInstance(applicationContext)
        CleverTapAPI.setNotificationHandler(PushTemplateNotificationHandler())

        // This replaces the default handler for uncaught exceptions on every thread in the
        // process.
        Thread.setDefaultUncaughtExceptionHandler(CustomExceptionHandler(this))
        registerActivityLifecycleCallbacks(AppLifecycleCallbacks())

        // getDefaultInstance can return null, and the safe call then skips registering this class
        // as the click listener.
        cleverTapInstance?.setCTPushNotificationListener(this)

        Firebase.initialize(this)


        // Any exception from the WebEngage setup is caught and dropped, so app startup carries on
        // without it. Its lifecycle callbacks are registered only on Android 10 (API 29) and
        // later.
        try {
            val webEngageConfig = WebEngageConfig.Builder()
                .setWebEngageKey(getString(R.string.webengage_key_production)) .build()

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                this.registerActivityLifecycleCallbacks (
                    WebEngageActivityLifeCycleCallbacks(this.applicationContext,webEngageConfig)
                )
            }
        }catch (e : Exception){}
    }

    override fun onNotificationClickedPayloadReceived(values: HashMap<String, Any>?) {


        // The as? casts give null for missing or non-String values. Without a notification_id
        // nothing is reported, and a missing type is sent as an empty string.
        val notificationId = values?.get("notification_id") as? String
        val messageNotificationType = values?.get("type") as? String ?: ""
        notificationId?.let { notifId ->
            CoroutineScope(Dispatchers.IO).launch {
                // This inner job collects network status. Each Available emission within the
                // window sends one click report.
                val job = CoroutineScope(Dispatchers.IO).launch {
                    networkManager.observe().collect {
                        if (it == NetworkConnectionManager.Status.Available) {
                            try {
                                homeRepository.callNotificationClicked(
                                    jwtBuilder.createJwt(
                                        mapOf(
                                            "notification_id" to notifId,
                                            "clicked_at" to getTodaysDateInUtc("yyyy-MM-dd HH:mm:ss"),
                                            "type" to messageNotificationType
                                        )
                                    )
                                )

                                // This update runs only if the click report did not throw.
                                levelContext.updateCoachNotificationData(notifId)
                            } catch (e: Exception) {
                                Log.e("NotificationService", "Error in notification clicked", e)
                            }
                        }
                    }
                }
                // Once the job is cancelled, a click made while offline for the whole window is
                // never reported.
                delay(3_000) // stop waiting for the network after 3 seconds
                job.cancel()
            }
        }
    }

    /**
     * Example: A starts (count 1, so foreground is set true), B starts (2), A stops (1, no
     * change), B stops (0, so background is set and the refresh flag is raised).
     */
    inner class AppLifecycleCallbacks : ActivityLifecycleCallbacks {
        override fun onActivityStarted(activity: Activity) {
            foregroundActivities++
            if (foregroundActivities == 1) {
                dataPreferencesManager.setAppInForeground(true)
            }
        }

        override fun onActivityStopped(activity: Activity) {
            foregroundActivities--
            if (foregroundActivities == 0) {
                dataPreferencesManager.setAppInForeground(false)
                // Going to the background marks activity data for a refresh.
                levelContext.toggleRefreshActivitiesData(true)
            }
        }

        /**
         * The remaining callbacks are empty. Only the start and stop callbacks change the counter.
         */
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

        }

        override fun onActivityResumed(activity: Activity) {
        }

        override fun onActivityPaused(activity: Activity) {
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        override fun onActivityDestroyed(activity: Activity) {
        }

    }

}
