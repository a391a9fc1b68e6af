/*
 * Every event method funnels into logEvent, which drops null and empty-string property values and
 * hands the rest to cleverTap. That helper writes an info log line first, then pushes through the
 * default CleverTap instance. It catches any exception, so an SDK failure only produces a warning
 * log. Profile updates take the same path, while the Firebase and Facebook methods only log.
 * createClevertapNotificationChannel likewise turns failures into a warning.
 */
package level.game.level_core.data

import android.app.NotificationManager
import android.content.Context
import android.util.Log
import com.clevertap.android.sdk.CleverTapAPI
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/** Analytics: each event is logged, and pushed to CleverTap when an instance exists (not without account meta-data). */
@Singleton
class EventHelper @Inject constructor(@ApplicationContext private val context: Context) {

    /**
     * The action's name becomes part of the event name, e.g. Start gives "Activity Start".
     */
    enum class ActivityAction { Start }

    /**
     * Sent as the "Status" property by name: "Allow" or "Deny".
     */
    enum class PermissionStatus { Allow, Deny }

    enum class OnboardingScreenEvents { OnbPage2, OnbScreen2 }

    /**
     * what is used only for log text; push runs on the instance and is skipped when
     * getDefaultInstance returns null.
     */
    private fun cleverTap(what: String, push: CleverTapAPI.() -> Unit) {
        Log.i(TAG, what)
        try {
            CleverTapAPI.getDefaultInstance(context)?.push()
        } catch (e: Exception) {
            Log.w(TAG, "CleverTap did not take $what", e)
        }
    }

    fun logEvent(name: String, props: Map<String, Any?> = emptyMap()) {
        // Example: {"A" to 1, "B" to null, "C" to ""} becomes {"A" to 1}. The cast only drops
        // nullability, since nulls are already filtered out.
        val values = props.filterValues { it != null && it != "" }.mapValues { it.value as Any }
        cleverTap("$name $values") { pushEvent(name, values) }
    }

    /** The page is whichever of [pageName], [page_name] and [screenName] is given. */
    fun pageVisitEvent(
        pageName: String = "",
        source: String = "",
        page_name: String = "",
        screenName: String = "",
        previousPageName: String = "",
        section: String = "",
        subSection: String = "",
    ) = logEvent(
        "Page Visited",
        mapOf(
            "Page Name" to pageName.ifEmpty { page_name }.ifEmpty { screenName }, "Source" to source,
            "Previous Page" to previousPageName, "Section" to section, "Sub Section" to subSection,
        )
    )

    /**
     * When leaderboardType is left at its default, logEvent drops it rather than sending a blank
     * value.
     */
    fun buttonClickedEvent(buttonName: String, pageName: String, leaderboardType: String = "") = logEvent(
        "Button Clicked",
        mapOf("Button Name" to buttonName, "Page Name" to pageName, "Leaderboard Type" to leaderboardType)
    )

    /**
     * The event name is chosen by the caller; only the two properties are fixed.
     */
    fun permissionEvent(eventName: String, permissionName: String, status: PermissionStatus) =
        logEvent(eventName, mapOf("Permission" to permissionName, "Status" to status.name))

    /**
     * The event name is "Activity " plus the action. Each argument maps to a titled property, and
     * empty ones are dropped.
     */
    fun activityEvent(
        coachName: String,
        category: String,
        action: ActivityAction,
        imFrom: String,
        subSection: String,
        activityId: String,
        activityName: String,
        activityUrl: String,
        activityType: String,
        activityDuration: String,
        activityTime: String,
        activityForTime: String,
    ) = logEvent(
        "Activity ${action.name}",
        mapOf(
            "Coach Name" to coachName, "Category" to category, "Im From" to imFrom, "Sub Section" to subSection,
            "Activity Id" to activityId, "Activity Name" to activityName, "Activity Url" to activityUrl,
            "Activity Type" to activityType, "Activity Duration" to activityDuration,
            "Activity Time" to activityTime, "Activity For Time" to activityForTime,
        )
    )

    /**
     * "Name" is added last, so it overrides a "Name" key already present in eventProps.
     */
    fun notificationClicked(name: String, eventProps: Map<String, String>) =
        logEvent("Notification Clicked", eventProps + ("Name" to name))

    /** Sets properties on the CleverTap user profile. */
    fun updateUserDetails(details: Map<String, Any>) = cleverTap("User details $details") { pushProfile(details) }

    /** No Firebase Analytics SDK is on the class path: only logged. */
    fun logFirebaseEvent(name: String) {
        Log.i(TAG, "Firebase event $name")
    }

    /** No Facebook SDK is on the class path: only logged. */
    fun logFacebookEvent(name: String) {
        Log.i(TAG, "Facebook event $name")
    }

    /**
     * Creates channel "level_general" through CleverTap with default importance; any exception is
     * logged as a warning instead of thrown.
     */
    fun createClevertapNotificationChannel() {
        try {
            CleverTapAPI.createNotificationChannel(
                context, "level_general", "General", "Reminders and updates", NotificationManager.IMPORTANCE_DEFAULT, true
            )
        } catch (e: Exception) {
            Log.w(TAG, "Notification channel not created", e)
        }
    }

    private companion object {
        const val TAG = "EventHelper"
    }
}
