package level.game.level_core.components

import androidx.compose.material3.Typography
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import javax.inject.Inject
import javax.inject.Singleton
import level.game.level_core.domain.User

/** App-wide state shared by screens that do not share a view model. */
@Singleton
class LevelContext @Inject constructor() {

    val isCurrentUserPremium: MutableState<Boolean> = mutableStateOf(false)

    var deferredDeeplinkType: DeferredDeeplinkType = None()

    /** No app-wide typography is set; screens fall back to their own. */
    val typography: Typography? = null

    var user: User = User()

    val iapActivityData: MutableState<IapActivityData?> = mutableStateOf(null)

    val shouldRefreshActivitiesData = mutableStateOf(false)

    fun toggleRefreshActivitiesData(refresh: Boolean) {
        shouldRefreshActivitiesData.value = refresh
    }

    private val widgetAdded = mutableStateOf(false)

    fun isWidgetAdded(): MutableState<Boolean> = widgetAdded

    var isDeeplinkAppOpen = false

    fun toggleDeeplinkAppOpen(opened: Boolean) {
        isDeeplinkAppOpen = opened
    }

    /** The coach notification the user last opened the app from; "" when none. */
    @Volatile
    var coachNotificationId = ""

    fun updateCoachNotificationData(notifId: String = "") {
        coachNotificationId = notifId
    }
}
