/*
 * Declares the navigation destinations as serializable types inside one object, for Navigation
 * Compose's type-safe routes. Data objects mark screens without arguments. Data classes carry
 * arguments, and every argument has a default, so each one can be built with no arguments. A few
 * plain classes have no properties yet are not objects, so each navigate call builds a new
 * instance. Property names become the route's argument names, so renaming one changes the route.
 */
package level.game.level_core.constants

import kotlinx.serialization.Serializable

/** Type-safe navigation routes; classes carry their arguments with defaults. */
object Screens {
    @Serializable class AffirmationParent
    @Serializable data object BodyParent
    /**
     * All three arguments have defaults, so BreathworkPlayer() is also a valid route.
     */
    @Serializable data class BreathworkPlayer(
        val practiceId: String = "",
        val mindLevel: String = "", val bingeCall: Boolean = false)
    @Serializable data object CashRewardScreen
    @Serializable data object CategoryDetailsScreen
    /**
     * Unlike most routes here, its arguments are nullable and default to null rather than empty
     * strings.
     */
    @Serializable data class CoachDetailsScreen(
        val coachId: String? = null,
        val coachName: String? = null, val imFrom: String? = null)
    @Serializable data class CourseParent(val courseAdParam: String = "")
    @Serializable data object DiaryParent
    @Serializable data object FavoritesScreen
    @Serializable data object GiftSubscriptionParent
    @Serializable data object GroupMediationChatScreen
    /**
     * The property names, spelling included, are the serialized argument names.
     */
    @Serializable data class GroupMeditationWaitingScreen(val channelID: String = "", val referalUserId: String = "")
    @Serializable data object HallOfFameParent
    @Serializable data object HallOfFameProfileScreen
    @Serializable data object HistoryScreen
    @Serializable data class HomeScreen(val isShortcutToDiary: Boolean = false)
    @Serializable data object HonestAdScreen
    /** Its string form is its route, for popUpTo. */
    @Serializable
    class HowToUse {
        /**
         * Returns the serializer's serialName, which by default is the fully qualified class name
         * that type-safe navigation uses as the route.
         */
        override fun toString(): String = HowToUse.serializer().descriptor.serialName
    }
    @Serializable data class InsightsParent(val fromSilentPaywall: Boolean = false)
    @Serializable data object JourneyIntroScreen
    @Serializable data object JourneyRatingPage
    @Serializable data object JourneyScreen
    @Serializable data object LanguageDetailsScreen
    @Serializable data class MeditationPlayer(val activityId: String = "")
    @Serializable data object MindMainScreen
    /** Its string form is its route name, for its deep link's pattern. */
    @Serializable
    data class MusicPlayerScreen(val activityId: String = "") {
        /**
         * Returns the bare class name without package or arguments, e.g. "MusicPlayerScreen" for
         * any activityId, unlike the qualified name HowToUse returns.
         */
        override fun toString(): String = javaClass.simpleName
    }
    @Serializable data object MySubscriptionMainScreen
    @Serializable class NotificationPreferences
    @Serializable class OldOnboarding
    @Serializable class OnbDfadScreen
    @Serializable data object OnbFirstInfoScreen
    @Serializable data object OnbGoogleSignIn
    @Serializable data object OnbLoginOptions
    @Serializable data object OnbUserDetailsScreen
    @Serializable data object OnbVerifyOtpScreen
    @Serializable data object OnboardingParent
    @Serializable data class PaymentParent(val source: String = "", val imFrom: String = "")
    @Serializable data object PersonalCoachScreen
    @Serializable data object ProfileEditScreen
    @Serializable data object PurchasedIapDetails
    @Serializable data object ReferralPaymentHistory
    @Serializable data class ReferralScreen(val fromSilentPaywall: Boolean = false)
    @Serializable data object ReferredScreen
    @Serializable data object SearchScreen
    @Serializable data object SeeAllScreen
    @Serializable data class SeriesPlayer(val seriesId: String = "")
    @Serializable class ServerFailureScreen
    @Serializable data object SettingsScreen
    @Serializable data object SevenDayFreeTrialScreen
    @Serializable data object SleepParent
    @Serializable data class SleepPlayerScreen(val activityId: String = "")
    @Serializable data object SplashScreen
    @Serializable data object StarterKitsScreen
    @Serializable data object StreakLeaderboardScreen
    @Serializable data object TurnOnNotifScreen
    @Serializable data object UpsellPremiumScreen
    /** [title]: the menu item it was opened for. */
    @Serializable data class WebViewScreen(val title: String = "")
    @Serializable data object WhatsappCommunityScreen
    @Serializable data object WidgetInfoScreen
    @Serializable data class WorkoutDetailsScreen(val activityId: String = "")
    @Serializable data object WorkoutSeriesDetailsScreen
    @Serializable data object XpRewardScreen
    /**
     * xpShopNavigation reads source back with toRoute and shows it only when it is not empty.
     */
    @Serializable data class XpShop(val source: String = "")
}
