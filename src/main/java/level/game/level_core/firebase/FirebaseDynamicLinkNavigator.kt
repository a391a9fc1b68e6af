package level.game.level_core.firebase

import android.content.Intent
import android.net.Uri
import androidx.navigation.NavHostController
import level.game.level_core.components.DeferredDeeplinkType
import level.game.level_core.components.None
import level.game.level_core.components.OpenPage
import level.game.level_core.components.ShareableLink
import level.game.level_core.constants.Screens
import level.game.level_core.data.EventHelper
import level.game.level_core.extensions.navigateToActivityDetails
import level.game.level_core.extensions.safeNavigate

class FirebaseDynamicLinkNavigator() {

    var isCoachNotificationEventCalled = false

    suspend fun navigate(
        eventHelper: EventHelper, callDeeplinkAnalysis: (String) -> Unit, intent: Intent?,
        navController: NavHostController, noDynamicLinkPresent: () -> Unit, isCurrentUserPremium: Boolean,
        isLoggedIn: Boolean, fromWebView: Boolean = false,
        deferredDeeplinkType: DeferredDeeplinkType = None(),
        onUacDeeplinkFound: (String, String, String) -> Unit = { _,_,_ -> },
        metaCourseParamFound: (String, String) -> Unit = {_,_ ->}) {
        // A deferred deeplink takes precedence over the intent; after it the method always returns
        // without reading the intent or calling noDynamicLinkPresent.
        if (deferredDeeplinkType !is None) {
            if (deferredDeeplinkType is OpenPage) {
                // The value is "<type>_<id>", e.g. "3_42" gives type "3" and id "42"; with no
                // underscore the id is "".
                val openPageParam = (deferredDeeplinkType.page).split("_")
                redirectToActivityPageFromDeeplink(eventHelper = eventHelper,
                    activityTypeActual = openPageParam[0], activityIdActual = if (openPageParam.size > 1) openPageParam[1] else "",
                    fromWebView = fromWebView, navController = navController)
            } else if (deferredDeeplinkType is ShareableLink) {
                val sharableLink = (deferredDeeplinkType.param).split("_")
                // Shareable links without an id part are dropped, and they always open with
                // fromWebView false.
                if (sharableLink.size > 1) {
                    redirectToActivityPageFromDeeplinkParams(eventHelper = eventHelper,
                        activityTypeActual = sharableLink[0], activityIdActual = sharableLink[1],
                        fromWebView = false, navController = navController, isCurrentUserPremium = isCurrentUserPremium)
                }
            } else {
                return
            }
            return
        }
        // Opened from a series reminder notification
        if (intent?.getStringExtra("is_series_reminder") != null) {
            val activityId = intent.getStringExtra("series_reminder_activityId") ?: ""
            val seriesId = intent.getStringExtra("series_reminder_seriesId") ?: ""
            val activityType = intent.getStringExtra("series_reminder_activityType") ?: ""
            val notificationId = intent.getStringExtra("notificationCopyId") ?: ""
            val coachName = intent.getStringExtra("series_reminder_coachName") ?: ""
            val isSecondNotification = intent.getBooleanExtra("isSecondNotification", false)
            val isBrainyReco = intent.getStringExtra("isBrainyNotification") ?: ""
            val name = if(isBrainyReco == "1"){
                "Brainy Recommendation Notification"
            } else {
                "Coach Reminder"
            }
            // The click event is sent at most once per navigator instance, so calling navigate
            // again with the same intent does not log it twice.
            if(!isCoachNotificationEventCalled) {
                eventHelper.notificationClicked(
                    name = name, eventProps = mutableMapOf(
                        "notificationName" to name,
                        "notificationId" to notificationId,
                        "activityId" to activityId,
                        "coachName" to coachName,
                        "reminderCount" to if(!isSecondNotification) "1" else "2",
                    )
                )
                isCoachNotificationEventCalled = true
            }
            // An activityId of "0" counts as no activity, while a seriesId of "0" only clears the
            // series, e.g. id "12" with series "0" opens activity 12 with seriesIdActual "".
            if (activityId.isNotEmpty() && activityType.isNotEmpty() && seriesId.isNotEmpty() && activityId != "0") {
                val activityIdActual = activityId
                val seriesIdActual = if (seriesId == "0") "" else seriesId
                // activityType must be numeric; toInt throws NumberFormatException otherwise.
                val activityTypeActual = activityType.toInt()
                navigateToActivityDetails(
                    fromWebView = fromWebView,
                    eventHelper = eventHelper,
                    name = name,
                    reminderCount = if(!isSecondNotification) "1" else "2",
                    navController = navController,
                    activityTypeActual = activityTypeActual,
                    activityIdActual = activityIdActual,
                    seriesIdActual = seriesIdActual,
                    isCurrentUserPremium = isCurrentUserPremium
                )
            } else {
                if(!isCoachNotificationEventCalled) {
                    eventHelper.notificationClicked(
                        name = name, eventProps = mutableMapOf(
                            "notificationName" to name,
                            "notificationId" to notificationId,
                            "activityId" to activityId,
                            "coachName" to coachName,
                        )
                    )
                    isCoachNotificationEventCalled = true
                }
                noDynamicLinkPresent()
            }
            return
        }

        val deeplink = getLink(intent)

        if (deeplink == null) {
            noDynamicLinkPresent()
            return
        }
        val deeplinkString = deeplink.toString()
        // Every link found is reported here, before the login check.
        callDeeplinkAnalysis(deeplinkString)

        if (!isLoggedIn) {
            // Links reaching a logged-out user must carry a query string; `!!` throws otherwise.
            val queryMap = parseQuery(deeplink.query!!)
            val sharableLinkPath = queryMap["sharableLink"]
            val utmSource = queryMap["utm_source"]
            val courseAdValue = queryMap["course_ad"]
            // A uac source wins over meta when both match, so metaCourseParamFound is not called
            // then.
            if(utmSource?.contains("uac") == true && sharableLinkPath != null) {
                onUacDeeplinkFound("${"sharableLink"}-$sharableLinkPath", sharableLinkPath, utmSource)
            } else if (utmSource?.contains("meta") == true && courseAdValue != null) {
                metaCourseParamFound(courseAdValue, utmSource)
            }
            // With no utm_source the left test is null, not false, so only course_ad decides: no
            // utm_source and no course_ad opens onboarding, but course_ad alone opens nothing. A
            // uac match still falls through to onboarding here.
            if((utmSource?.contains("meta") == false || courseAdValue == null)) {
                eventHelper.logFirebaseEvent("lvlana_android_welcome_page")
                eventHelper.logFacebookEvent("lvlmt_android_welcome_page")
                safeNavigate(navController, Screens.OnboardingParent)
            }
        } else if (deeplink.query != null) {
            val query = deeplink.query ?: ""
            val queryMap = parseQuery(query)
            val sharablePath = queryMap["sharableLink"]
            val referralPath = queryMap["referalUserId"]
            val openPage = queryMap["openPage"]

            // When several keys are present, sharableLink wins, then openPage, then referalUserId.
            if(sharablePath != null) {
                val pathSegments = sharablePath.split("_")
                val activityType = pathSegments[0]
                val activityId = if (pathSegments.size > 1) pathSegments[1] else ""
                if (activityId == "") {
                    safeNavigate(navController, Screens.HomeScreen())
                } else {
                    redirectToActivityPageFromDeeplinkParams(
                        eventHelper = eventHelper,
                        activityTypeActual = activityType,
                        activityIdActual = activityId,
                        fromWebView = fromWebView,
                        navController = navController,
                        isCurrentUserPremium = isCurrentUserPremium
                    )
                }
            } else if(openPage != null) {
                val openPageParam = openPage.split("_")
                redirectToActivityPageFromDeeplink(eventHelper = eventHelper,
                    activityTypeActual = openPage, activityIdActual = if (openPageParam.size > 1) openPageParam[1] else "",
                    fromWebView = fromWebView, navController = navController)
            } else if(referralPath != null) {
                val referralIds = referralPath.split("_")
                val channelId = referralIds[0]
                // A referral without an inviter part, e.g. "abc", yields "" and navigates nowhere.
                val userIdOfInviter = referralIds.getOrElse(1) { "" }
                if (channelId.isNotEmpty() && userIdOfInviter.isNotEmpty()) {
                    safeNavigate(
                        navController, Screens.GroupMeditationWaitingScreen(
                            channelID = channelId, referalUserId = userIdOfInviter
                        )
                    )
                }
            } else {
                // The current destination is popped first, so Home replaces it rather than
                // stacking on it.
                navController.popBackStack()
                safeNavigate(navController, Screens.HomeScreen())
            }
        } else {
            // A logged-in user with a query-less link gets no navigation and noDynamicLinkPresent
            // is not called.
            return
        }
    }

}
