package level.game.utils

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.navigation.NavHostController
import level.game.event.HomeScreenState
import level.game.feature_post_activity.presentation.WidgetAddedEffect
import level.game.feature_today.data.TodayTask
import level.game.feature_today.presentation.viewmodels.TodayViewModel
import level.game.level_core.data.EventHelper
import level.game.level_core.domain.User
import unnamed.levelContext

@Composable
fun JourneyScreen(eventHelper: EventHelper, onNavigate: NavHostController) {
    PlainScreen("Your journey", onNavigate, eventHelper)
}

@Composable
fun JourneyRatingPage(eventHelper: EventHelper, onNextClick: () -> Unit) {
    PlainScreen("Rate your journey", eventHelper = eventHelper) {
        PlainButton("Next", onNextClick)
    }
}

@Composable
fun JourneyIntroScreen(eventHelper: EventHelper, onNavigate: NavHostController) {
    PlainScreen("Your journey begins", onNavigate, eventHelper)
}

/** Today's tasks shown on the first day; the placeholder tasks until the real ones are there. */
@Composable
fun OnbDfadScreen(
    originalTaskData: List<TodayTask>,
    eventHelper: EventHelper,
    onNavigate: NavHostController,
    onDiGoIt: () -> Unit,
    placeholderTaskData: List<TodayTask>,
) {
    val tasks = originalTaskData.ifEmpty { placeholderTaskData }
    PlainScreen("Your day", onNavigate, eventHelper) {
        tasks.forEach { task ->
            Text(text = (if (task.isCompleted) "✓ " else "• ") + task.title.orEmpty())
        }
        PlainButton("Got it", onDiGoIt)
    }
}

@Composable
fun HowToUse(onNext: () -> Unit) {
    PlainScreen("How to use") {
        PlainButton("Next", onNext)
    }
}

@Composable
fun TurnOnNotifScreen(state: HomeScreenState, eventHelper: EventHelper, onNavigate: NavHostController) {
    PlainScreen("Turn on notifications", onNavigate, eventHelper)
}

@Composable
fun NotificationPreferences(eventHelper: EventHelper, onNavigate: NavHostController) {
    PlainScreen("Notification preferences", onNavigate, eventHelper)
}

@Composable
fun HonestAdScreen(userData: User, eventHelper: EventHelper, navController: NavHostController) {
    PlainScreen("Honest ad", navController, eventHelper) {
        userData.name?.takeIf { it.isNotBlank() }?.let { Text("Hi $it") }
    }
}

@Composable
fun SevenDayFreeTrialScreen(userData: User, navController: NavHostController, eventHelper: EventHelper) {
    PlainScreen("7-day free trial", navController, eventHelper) {
        userData.name?.takeIf { it.isNotBlank() }?.let { Text("Hi $it") }
        Text(UNPAID_NOTE)
    }
}

@Composable
fun WhatsappCommunityScreen(eventHelper: EventHelper, onNavigate: NavHostController) {
    PlainScreen("WhatsApp community", onNavigate, eventHelper)
}

/** The streak widget's page: says whether the widget is placed, re-checked on every resume. */
@Composable
fun WidgetInfoScreen(eventHelper: EventHelper, onNavigate: NavHostController, todayViewModel: TodayViewModel) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val levelContext = levelContext()
    val isWidgetAdded = remember { mutableStateOf(false) }
    DisposableEffect(lifecycleOwner) {
        WidgetAddedEffect(lifecycleOwner, context, levelContext, isWidgetAdded).invoke(this)
    }
    val completedCount by todayViewModel.completedCount.collectAsState()
    PlainScreen("Streak widget", onNavigate, eventHelper) {
        Text(
            if (isWidgetAdded.value) "The streak widget is on your home screen."
            else "The streak widget is not on your home screen."
        )
        Text("Tasks done today: $completedCount")
    }
}
