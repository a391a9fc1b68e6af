/*
 * Holds the journey and onboarding screens, all drawn through PlainScreen. Most show only a title,
 * and some add one button that runs the lambda they were given. OnbDfadScreen lists the day's
 * tasks with placeholders as a fallback. WidgetInfoScreen hands lifecycle tracking to
 * WidgetAddedEffect, which writes into a state the screen reads.
 */
package level.game.utils

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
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

@Composable
fun OnbDfadScreen(
    originalTaskData: List<TodayTask>,
    eventHelper: EventHelper,
    onNavigate: NavHostController,
    onDiGoIt: () -> Unit,
    placeholderTaskData: List<TodayTask>,
) {
    PlainScreen("Your day", onNavigate, eventHelper) {
        // The real tasks take priority, and the placeholders appear only when that list is empty.
        // Completed tasks get a check mark and the rest a bullet.
        originalTaskData.ifEmpty { placeholderTaskData }.forEach { Text((if (it.isCompleted) "✓ " else "• ") + it.title) }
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
    PlainScreen("Honest ad", navController, eventHelper)
}

@Composable
fun SevenDayFreeTrialScreen(userData: User, navController: NavHostController, eventHelper: EventHelper) {
    PlainScreen("7-day free trial", navController, eventHelper) {
        Text(UNPAID_NOTE)
    }
}

@Composable
fun WhatsappCommunityScreen(eventHelper: EventHelper, onNavigate: NavHostController) {
    PlainScreen("WhatsApp community", onNavigate, eventHelper)
}

/** Whether the streak widget is placed, re-checked on every resume. */
@Composable
fun WidgetInfoScreen(eventHelper: EventHelper, onNavigate: NavHostController, todayViewModel: TodayViewModel) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val levelContext = levelContext()
    // The flag survives recomposition but starts at false each time the screen enters composition.
    val isWidgetAdded = remember { mutableStateOf(false) }
    DisposableEffect(lifecycleOwner) {
        // The effect body is delegated to WidgetAddedEffect, which receives the effect scope and
        // returns its dispose result. A new lifecycle owner disposes the old effect and runs it
        // again.
        WidgetAddedEffect(lifecycleOwner, context, levelContext, isWidgetAdded).invoke(this)
    }
    PlainScreen("Streak widget", onNavigate, eventHelper) {
        // Recomposes whenever WidgetAddedEffect writes the shared flag.
        Text("Widget on home screen: " + if (isWidgetAdded.value) "yes" else "no")
    }
}
