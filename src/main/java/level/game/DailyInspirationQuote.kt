package level.game

import java.util.Calendar

private val dailyQuotes = listOf(
    "Breathe in calm, breathe out tension.",
    "Small steps every day add up.",
    "Rest is part of the work.",
    "Be kind to your mind.",
    "Move your body, clear your head."
)

fun getCurrentDailyInspirationQuote(activity: MainActivity, currentRoute: String) =
    activity.rootViewModel.setDailyInspirationQuote(dailyQuotes[Calendar.getInstance().get(Calendar.DAY_OF_YEAR) % dailyQuotes.size])
