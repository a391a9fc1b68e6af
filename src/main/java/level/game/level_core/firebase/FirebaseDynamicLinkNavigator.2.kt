package level.game.level_core.firebase

import android.content.Intent
import android.net.Uri
import android.util.Log

import androidx.navigation.NavHostController

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.PendingDynamicLinkData

import kotlinx.coroutines.tasks.await

import level.game.level_core.constants.Screens
import level.game.level_core.data.EventHelper
import level.game.level_core.extensions.navigateToActivityDetails
import level.game.level_core.extensions.safeNavigate

/**
 * Returns null when there is no pending link, or when resolving or reading the link fails, so
 * callers need only a null check.
 */
suspend fun getLink(intent: Intent): Uri? {
    val pendingLinkData: PendingDynamicLinkData? = try {
        FirebaseDynamicLinks.getInstance().getDynamicLink(intent).await()
    } catch (e: Exception) {
        // Any failure while awaiting the task ends the lookup with null.
        return null
    }

    val deeplink = try {
        pendingLinkData?.link
    } catch (e: Exception) {
        null
    }
    Log.d("FirebaseDynamicLink", "getLink: $deeplink")

    return deeplink
}

/**
 * Splits on "&" then "=" with no URL decoding. An empty query gives an empty map, and a repeated
 * key keeps its last value.
 */
fun parseQuery(query: String): HashMap<String, String> {
    val queryParams = HashMap<String, String>()
    val queries: Array<String> = query.split("&").dropLastWhile { it.isEmpty() }.toTypedArray()
    for (qry: String in queries) {
        val kv: Array<String> = qry.split("=").dropLastWhile { it.isEmpty() }.toTypedArray()
        // Empty pairs such as "&&" carry no key
        if (kv.isEmpty()) continue
        val key: String = kv[0]
        // Only the text between the first and second "=" is kept. "a=b=c" maps a to "b". "key="
        // loses its trailing empty part and maps to "".
        val value = if (kv.size > 1) kv[1] else ""
        queryParams[key] = value
    }
    return queryParams
}


fun redirectToActivityPageFromDeeplink(
    eventHelper: EventHelper,
    fromWebView: Boolean = false,
    pageId: String,
    pageName: String,
    navController: NavHostController
) {
    // pageId is checked first. pageName is only consulted when pageId matches none of the listed
    // ids.
    when (pageId) {

        "1" -> {
            // Outside a web view, the current entry is popped so the target replaces it instead of
            // stacking on top.
            if (!fromWebView) {
                navController.popBackStack()
            }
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
            // Ids 17 and 18 open the same screen. Only 17 sets fromSilentPaywall.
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
                    // From a web view this branch does nothing at all.
                    if (!fromWebView) {
                        navController.safeNavigate(Screens.HallOfFameParent) {
                            launchSingleTop = true
                        }
                    }
                }

                "Courses" -> {
                    eventHelper.pageVisitEvent(page_name = "Courses", source = "Shareable Link")
                    // Courses and upsell never pop the back stack, whatever fromWebView is.
                    navController.safeNavigate(Screens.StarterKitsScreen) {
                        launchSingleTop = true
                        // Clearing up to and including HomeScreen leaves StarterKitsScreen in its
                        // place.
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
                    // Unknown ids and names fall back to a fresh HomeScreen that replaces any
                    // existing one.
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

fun redirectToActivityPageFromDeeplinkParams(
    eventHelper: EventHelper,
    fromWebView: Boolean = false,
    activityText: String,
    activityId: String,
    navController: NavHostController,
    isCurrentUserPremium: Boolean
) {
    // The checks use case-sensitive substring tests, and the first match wins. A text holding both
    // "Mind" and "Body" opens Mind. Reordering these branches changes where mixed texts land.
    if (activityText.contains("Mind")) {
        // Series links pass the id as seriesID; single activities pass it as activityID.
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
        // Wisdom shares categoryId 3 with Music.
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
        eventHelper.pageVisitEvent(
            page_name = "Payment",
            source = if (fromWebView) "Web View" else "Shareable Link"
        )
        // Unlike the branches above, Payment and the fallback navigate without launchSingleTop.
        navController.safeNavigate(Screens.PaymentParent(source = if (!fromWebView) "Shareable Link" else "Web View"))
    } else {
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
