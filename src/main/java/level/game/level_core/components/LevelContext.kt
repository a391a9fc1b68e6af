package level.game.level_core.components

import androidx.compose.material3.Typography
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import javax.inject.Inject
import javax.inject.Singleton
import level.game.level_core.domain.User

/** App-wide state shared by screens that do not share a view model. */
@Singleton
class LevelContext @Inject constructor() {

    val isCurrentUserPremium: MutableState<Boolean> = mutableStateOf(false)

    @JvmName("currentUserPremiumState")
    fun isCurrentUserPremium(): MutableState<Boolean> = isCurrentUserPremium

    var deferredDeeplinkType: DeferredDeeplinkType = None()

    /** No app-wide typography is set; screens fall back to their own. */
    val typography: Typography? = null

    var user: User = User()

    val iapActivityData: MutableState<IapActivityData?> = mutableStateOf(null)

    private val refreshActivitiesData = mutableStateOf(false)
    val shouldRefreshActivitiesData: State<Boolean> = refreshActivitiesData

    fun toggleRefreshActivitiesData(refresh: Boolean) {
        refreshActivitiesData.value = refresh
    }

    private val widgetAdded = mutableStateOf(false)

    fun isWidgetAdded(): MutableState<Boolean> = widgetAdded

    /** True once the app was opened by a deep link. */
    var isDeeplinkAppOpen: Boolean = false
        private set

    fun toggleDeeplinkAppOpen(opened: Boolean) {
        isDeeplinkAppOpen = opened
    }

    /** The coach notification the user last opened the app from; "" when none. */
    @Volatile
    var coachNotificationId: String = ""
        private set

    fun updateCoachNotificationData(notifId: String = "") {
        coachNotificationId = notifId
    }
}
