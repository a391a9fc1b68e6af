/*
 * Sends the user to a screen when the app is opened from a deferred deeplink, a series reminder
 * notification or a Firebase Dynamic Link. navigate checks these three sources in that order and
 * returns after the first one it acts on. getLink resolves the dynamic link, and parseQuery splits
 * its query string into key-value pairs. Page links then go to redirectToActivityPageFromDeeplink,
 * which picks a screen by numeric page id and falls back to the page name. Activity links go to
 * redirectToActivityPageFromDeeplinkParams, which picks a category by substring. The only shared
 * state is isCoachNotificationEventCalled, which keeps the reminder click event to one log per
 * navigator instance.
 */
package level.game.level_core.firebase

import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.navigation.NavHostController
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.PendingDynamicLinkData
import kotlinx.coroutines.tasks.await
import level.game.level_core.components.DeferredDeeplinkType
import level.game.level_core.components.None
import level.game.level_core.components.OpenPage
import level.game.level_core.components.ShareableLink
import level.game.level_core.constants.Screens
import level.game.level_core.data.EventHelper
import level.game.level_core.extensions.navigateToActivityDetails
import level.game.level_core.extensions.safeNavigate

/**
 * Holds the per-instance flag for reminder click logging, so the same instance should be reused
 * across intents if the event must not repeat.
 */
class FirebaseDynamicLinkNavigator() {

    /**
     * Set to true after the first reminder click event and never reset here, so later reminder
     * intents handled by this instance log no event.
     */
    var isCoachNotificationEventCalled = false

    /**
     * Precedence is a deferred deeplink type, then a series reminder intent, then a dynamic link,
     * and each case returns once handled. fromWebView is forwarded so the redirect helpers can
     * keep the current back stack entry.
     */
    suspend fun navigate(
        eventHelper: EventHelper, callDeeplinkAnalysis: (String) -> Unit, intent: Intent?,
        navController: NavHostController, noDynamicLinkPresent: () -> Unit, isCurrentUserPremium: Boolean,
        isLoggedIn: Boolean, fromWebView: Boolean = false,
        deferredDeeplinkType: DeferredDeeplinkType = None(),
        onUacDeeplinkFound: (String, String, String) -> Unit = { _,_,_ -> },
        metaCourseParamFound: (String, String) -> Unit = {_,_ ->}) {
        // Any deferred type other than None ends the call here, even one that is neither OpenPage
        // nor ShareableLink, so the intent is never read in that case.
        if (deferredDeeplinkType !is None) {
            if (deferredDeeplinkType is OpenPage) {
                // For example "Sleep_4" gives page name "Sleep" and id "4", which opens
                // SleepParent; a value without an underscore gives an empty id, so only the name
                // decides.
                val openPageParam = deferredDeeplinkType.page.split("_")
                redirectToActivityPageFromDeeplink(eventHelper = eventHelper,
                    pageName = openPageParam[0], pageId = if (openPageParam.size > 1) openPageParam[1] else "",
                    fromWebView = fromWebView, navController = navController)
            } else if (deferredDeeplinkType is ShareableLink) {
                // A shareable value needs both parts, e.g. "MindSeries_42" gives text "MindSeries"
                // and id "42"; a value with no underscore navigates nowhere. This path always
                // passes fromWebView as false.
                val sharableLink = deferredDeeplinkType.param.split("_")
                if (sharableLink.size > 1) {
                    redirectToActivityPageFromDeeplinkParams(eventHelper = eventHelper,
                        activityText = sharableLink[0], activityId = sharableLink[1],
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
            // Only the exact string "1" marks a recommendation notification; any other value,
            // including an absent extra, is labelled as a coach reminder.
            val name = if(isBrainyReco == "1"){
                "Brainy Recommendation Notification"
            } else {
                "Coach Reminder"
            }
            // reminderCount is "2" when isSecondNotification is set and "1" otherwise, and the
            // same rule is repeated for the navigation call below.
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
            // All three ids must be present and the activity id must not be "0". A series id of
            // "0" is turned into an empty string, which is then passed as the series id.
            if (activityId.isNotEmpty() && activityType.isNotEmpty() && seriesId.isNotEmpty() && activityId != "0") {
                val seriesIdActual = if (seriesId == "0") "" else seriesId
                // The activity type extra must be a base-10 integer string; toInt throws
                // NumberFormatException for anything else.
                val activityTypeActual = activityType.toInt()
                navigateToActivityDetails(
                    fromWebView = fromWebView,
                    eventHelper = eventHelper,
                    name = name,
                    reminderCount = if(!isSecondNotification) "1" else "2",
                    navController = navController,
                    activityTypeActual = activityTypeActual,
                    activityIdActual = activityId,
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
                // A reminder without usable ids falls back to the caller's no-link handler instead
                // of navigating.
                noDynamicLinkPresent()
            }
            return
        }

        // null here covers a null intent, a failed lookup and an intent that carries no dynamic
        // link.
        val deeplink = getLink(intent)

        if (deeplink == null) {
            noDynamicLinkPresent()
            return
        }
        val deeplinkString = deeplink.toString()
        // The analysis callback gets the full link before the login check, so it runs for
        // logged-out users too.
        callDeeplinkAnalysis(deeplinkString)

        if (!isLoggedIn) {
            // A link without a query string reads as an empty one, so it opens onboarding.
            val queryMap = parseQuery(deeplink.query ?: "")
            val sharableLinkPath = queryMap["sharableLink"]
            val utmSource = queryMap["utm_source"]
            val courseAdValue = queryMap["course_ad"]
            // For example "utm_source=google_uac&sharableLink=Mind_12" calls
            // onUacDeeplinkFound("sharableLink-Mind_12", "Mind_12", "google_uac").
            if(utmSource?.contains("uac") == true && sharableLinkPath != null) {
                onUacDeeplinkFound("sharableLink-$sharableLinkPath", sharableLinkPath, utmSource)
            } else if (utmSource?.contains("meta") == true && courseAdValue != null) {
                metaCourseParamFound(courseAdValue, utmSource)
            }
            // Onboarding opens when utm_source is present without "meta" or when course_ad is
            // missing. It does not open for a meta link that has a course_ad value, which is left
            // to the meta callback.
            if((utmSource?.contains("meta") == false || courseAdValue == null)) {
                eventHelper.logFirebaseEvent("lvlana_android_welcome_page")
                eventHelper.logFacebookEvent("lvlmt_android_welcome_page")
                navController.safeNavigate(Screens.OnboardingParent)
            }
        } else if (deeplink.query != null) {
            val query = deeplink.query ?: ""
            val queryMap = parseQuery(query)
            val sharablePath = queryMap["sharableLink"]
            val referralPath = queryMap["referalUserId"]
            val openPage = queryMap["openPage"]

            if(sharablePath != null) {
                // "Body_77" opens activity 77 as Body. Both "Body" and "Body_" yield an empty id,
                // because split keeps the trailing empty part, and both go to HomeScreen.
                val pathSegments = sharablePath.split("_")
                val activityType = pathSegments[0]
                val activityId = if (pathSegments.size > 1) pathSegments[1] else ""
                if (activityId == "") {
                    navController.safeNavigate(Screens.HomeScreen())
                } else {
                    redirectToActivityPageFromDeeplinkParams(
                        eventHelper = eventHelper,
                        activityText = activityType,
                        activityId = activityId,
                        fromWebView = fromWebView,
                        navController = navController,
                        isCurrentUserPremium = isCurrentUserPremium
                    )
                }
            } else if(openPage != null) {
                val openPageParam = openPage.split("_")
                // Here the whole value is passed as the page name, unlike the deferred path. "x_3"
                // matches page id "3" (Home), while "Courses" has no id and matches by name.
                redirectToActivityPageFromDeeplink(eventHelper = eventHelper,
                    pageName = openPage, pageId = if (openPageParam.size > 1) openPageParam[1] else "",
                    fromWebView = fromWebView, navController = navController)
            } else if(referralPath != null) {
                // For example "ch1_u9" gives channel "ch1" and inviter "u9"; if either part is
                // empty, nothing is navigated.
                val referralIds = referralPath.split("_")
                val channelId = referralIds[0]
                val userIdOfInviter = referralIds.getOrElse(1) { "" }
                if (channelId.isNotEmpty() && userIdOfInviter.isNotEmpty()) {
                    navController.safeNavigate(
                        Screens.GroupMeditationWaitingScreen(
                            channelID = channelId, referalUserId = userIdOfInviter
                        )
                    )
                }
            } else {
                // A link with none of the known keys drops the current destination before opening
                // HomeScreen.
                navController.popBackStack()
                navController.safeNavigate(Screens.HomeScreen())
            }
        } else {
            // A logged-in link without a query string does nothing, and noDynamicLinkPresent is
            // not called.
            return
        }
    }

}

/**
 * Returns null for a null intent via the elvis return, for any exception thrown while awaiting the
 * Firebase task, and for a task with no pending link data.
 */
suspend fun getLink(intent: Intent?): Uri? {
    val pendingLinkData: PendingDynamicLinkData? = try {
        FirebaseDynamicLinks.getInstance().getDynamicLink(intent ?: return null).await()
    } catch (e: Exception) {
        return null
    }

    val deeplink = try {
        pendingLinkData?.link
    } catch (e: Exception) {
        null
    }
    // The resolved link, or null, is written to the debug log under the tag FirebaseDynamicLink.
    Log.d("FirebaseDynamicLink", "getLink: $deeplink")

    return deeplink
}

/**
 * Splits on "&" and then on "=", with no percent-decoding. For example "a=1&b=&c" gives a to "1",
 * b to "" and c to "". Duplicate keys keep the last value, and "a=b=c" keeps only "b".
 */
fun parseQuery(query: String): HashMap<String, String> {
    val queryParams = HashMap<String, String>()
    // An empty query splits to a single empty string, which dropLastWhile removes, so the result
    // is an empty map.
    val queries: Array<String> = query.split("&").dropLastWhile { it.isEmpty() }.toTypedArray()
    for (qry: String in queries) {
        val kv: Array<String> = qry.split("=").dropLastWhile { it.isEmpty() }.toTypedArray()
        // Empty pairs such as "&&" carry no key
        if (kv.isEmpty()) continue
        val key: String = kv[0]
        val value = if (kv.size > 1) kv[1] else ""
        queryParams[key] = value
    }
    return queryParams
}


/**
 * pageId is checked first, and pageName is used only when the id matches none of the listed
 * values. In most branches the current entry is popped unless fromWebView is set, so the target
 * replaces the screen that handled the link.
 */
fun redirectToActivityPageFromDeeplink(
    eventHelper: EventHelper,
    fromWebView: Boolean = false,
    pageId: String,
    pageName: String,
    navController: NavHostController
) {
    when (pageId) {

        "1" -> {
            if (!fromWebView) {
                navController.popBackStack()
            }
            // launchSingleTop stops a second copy of the target from stacking when it is already
            // on top, a pattern repeated in every branch below.
            navController.safeNavigate(Screens.BodyParent) {
                launchSingleTop = true
            }
        }

        "2" -> {
            if (!fromWebView) {
                navController.popBackStack()
            }
            navController.safeNavigate(Screens.MindMainScreen) {
                launchSingleTop = true
            }
        }

        "3" -> {
            if (!fromWebView) {
                navController.popBackStack()
            }
            navController.safeNavigate(
                Screens.HomeScreen()
            ) {
                launchSingleTop = true
            }
        }

        "4" -> {
            if (!fromWebView) {
                navController.popBackStack()
            }
            navController.safeNavigate(Screens.SleepParent) {
                launchSingleTop = true
            }
        }

        "5" -> {
            if (!fromWebView) {
                navController.popBackStack()
            }
            navController.safeNavigate(Screens.DiaryParent) {
                launchSingleTop = true
            }
        }

        "9" -> {
            if (!fromWebView) {
                navController.popBackStack()
            }
            navController.safeNavigate(
                Screens.AffirmationParent()
            ) {
                launchSingleTop = true
            }
        }

        "17" -> {
            if (!fromWebView) {
                navController.popBackStack()
            }
            // Ids "17" and "18" both open insights, and only "17" sets fromSilentPaywall.
            navController.safeNavigate(
                Screens.InsightsParent(
                    fromSilentPaywall = true
                )
            ) {
                launchSingleTop = true
            }
        }

        "18" -> {
            if (!fromWebView) {
                navController.popBackStack()
            }
            navController.safeNavigate(
                Screens.InsightsParent()
            ) {
                launchSingleTop = true
            }
        }

        "19" -> {
            if (!fromWebView) {
                navController.popBackStack()
            }
            navController.safeNavigate(
                Screens.ReferralScreen(fromSilentPaywall = true)
            ) {
                launchSingleTop = true
            }
        }

        else -> {
            when (pageName) {
                "HallOfFame" -> {
                    // From a web view this branch navigates nowhere, and unlike most branches it
                    // never pops the current entry.
                    if (!fromWebView) {
                        navController.safeNavigate(Screens.HallOfFameParent) {
                            launchSingleTop = true
                        }
                    }
                }

                "Courses" -> {
                    eventHelper.pageVisitEvent(page_name = "Courses", source = "Shareable Link")
                    navController.safeNavigate(Screens.StarterKitsScreen) {
                        launchSingleTop = true
                        // Popping HomeScreen inclusively removes it and everything above it, so
                        // back from the courses screen does not return to Home.
                        popUpTo(
                            Screens.HomeScreen()
                        ) {
                            inclusive = true
                        }
                    }
                }

                "upsell" -> {
                    eventHelper.pageVisitEvent(page_name = "Upsell Page", source = "Shareable Link")
                    navController.safeNavigate(Screens.UpsellPremiumScreen) {
                        launchSingleTop = true
                    }
                }

                "gift_Page" -> {
                    if (!fromWebView) {
                        navController.popBackStack()
                    }
                    navController.safeNavigate(
                        Screens.GiftSubscriptionParent
                    ) {
                        launchSingleTop = true
                    }
                }

                "lsm_shop" -> {
                    if (!fromWebView) {
                        navController.popBackStack()
                    }
                    navController.safeNavigate(
                        Screens.XpShop(source = "Deeplink")
                    ) {
                        launchSingleTop = true
                    }
                }

                else -> {
                    // Unknown names open HomeScreen and pop any existing HomeScreen entry first,
                    // so only one Home stays on the stack.
                    navController.safeNavigate(
                        Screens.HomeScreen()
                    ) {
                        launchSingleTop = true
                        popUpTo(
                            Screens.HomeScreen()
                        ) {
                            inclusive = true
                        }
                    }
                }
            }
        }
    }
}

/**
 * Picks a category by substring in a fixed order, so text containing both "Mind" and "Body" is
 * treated as Mind. Category ids are Mind 2, Body 1, Music 3, Wisdom 3, Breathwork 4 and Sleep 5.
 * openedFrom is "Web View" or "Shareable Link", depending on fromWebView.
 */
fun redirectToActivityPageFromDeeplinkParams(
    eventHelper: EventHelper,
    fromWebView: Boolean = false,
    activityText: String,
    activityId: String,
    navController: NavHostController,
    isCurrentUserPremium: Boolean
) {
    if (activityText.contains("Mind")) {
        // Only Mind and Body have a series form, in which the id is passed as seriesID instead of
        // activityID, e.g. "MindSeries" with "42" opens series 42.
        if (activityText.contains("Series")) {
            navigateToActivityDetails(
                eventHelper = eventHelper,
                fromWebView = fromWebView,
                openedFrom = if (fromWebView) "Web View" else "Shareable Link",
                selectedActivityType = "Mind",
                navController = navController,
                isCurrentUserPremium = isCurrentUserPremium,
                seriesID = activityId,
                categoryId = 2
            )
        } else {
            Log.d("FirebaseDynamicLink", "redirectToActivityPageFromDeeplinkParams: $activityId")
            navigateToActivityDetails(
                eventHelper = eventHelper,
                fromWebView = fromWebView,
                openedFrom = if (fromWebView) "Web View" else "Shareable Link",
                selectedActivityType = "Mind",
                navController = navController,
                isCurrentUserPremium = isCurrentUserPremium,
                activityID = activityId,
                categoryId = 2
            )
        }
    } else if (activityText.contains("Body")) {
        if (activityText.contains("Series")) {
            navigateToActivityDetails(
                eventHelper = eventHelper,
                fromWebView = fromWebView,
                openedFrom = if (fromWebView) "Web View" else "Shareable Link",
                selectedActivityType = "Body",
                navController = navController,
                isCurrentUserPremium = isCurrentUserPremium,
                seriesID = activityId,
                categoryId = 1
            )
        } else {
            navigateToActivityDetails(
                eventHelper = eventHelper,
                fromWebView = fromWebView,
                openedFrom = if (fromWebView) "Web View" else "Shareable Link",
                selectedActivityType = "Body",
                navController = navController,
                isCurrentUserPremium = isCurrentUserPremium,
                activityID = activityId,
                categoryId = 1
            )
        }
    } else if (activityText.contains("Breathwork")) {
        navigateToActivityDetails(
            eventHelper = eventHelper,
            fromWebView = fromWebView,
            openedFrom = if (fromWebView) "Web View" else "Shareable Link",
            selectedActivityType = "Breathwork",
            navController = navController,
            isCurrentUserPremium = isCurrentUserPremium,
            activityID = activityId,
            categoryId = 4
        )
    } else if (activityText.contains("Music")) {
        navigateToActivityDetails(
            eventHelper = eventHelper,
            fromWebView = fromWebView,
            openedFrom = if (fromWebView) "Web View" else "Shareable Link",
            selectedActivityType = "Music",
            navController = navController,
            isCurrentUserPremium = isCurrentUserPremium,
            activityID = activityId,
            categoryId = 3
        )
    } else if (activityText.contains("Sleep")) {
        navigateToActivityDetails(
            eventHelper = eventHelper,
            fromWebView = fromWebView,
            openedFrom = if (fromWebView) "Web View" else "Shareable Link",
            selectedActivityType = "Sleep",
            navController = navController,
            isCurrentUserPremium = isCurrentUserPremium,
            activityID = activityId,
            categoryId = 5
        )
    } else if (activityText.contains("Wisdom")) {
        navigateToActivityDetails(
            eventHelper = eventHelper,
            fromWebView = fromWebView,
            openedFrom = if (fromWebView) "Web View" else "Shareable Link",
            selectedActivityType = "Wisdom",
            navController = navController,
            isCurrentUserPremium = isCurrentUserPremium,
            activityID = activityId,
            categoryId = 3
        )
    } else if (activityText.contains("Payment")) {
        // Payment links log a page visit and open the payment flow with the same source label; no
        // activity id is used.
        eventHelper.pageVisitEvent(
            page_name = "Payment",
            source = if (fromWebView) "Web View" else "Shareable Link"
        )
        navController.safeNavigate(Screens.PaymentParent(source = if (!fromWebView) "Shareable Link" else "Web View"))
    } else {
        // Any text matching no category is logged as a visit to "Today" and opens HomeScreen
        // without popping the back stack.
        eventHelper.pageVisitEvent(
            page_name = "Today", source = if (
                fromWebView
            ) "Web View"
            else "Shareable Link"
        )
        navController.safeNavigate(
            Screens.HomeScreen()
        )

    }
}
