package level.game

import android.util.Log
import java.util.Calendar

private val dailyQuotes = listOf(
    "Breathe in calm, breathe out tension.",
    "Small steps every day add up.",
    "Rest is part of the work.",
    "Be kind to your mind.",
    "Move your body, clear your head."
)

/** Picks the day's quote for one of the main routes and keeps it in the home state. */
fun getCurrentDailyInspirationQuote(activity: MainActivity, currentRoute: String) {
    val quote = dailyQuotes[Calendar.getInstance().get(Calendar.DAY_OF_YEAR) % dailyQuotes.size]
    Log.d("DailyQuote", "$currentRoute: $quote")
    activity.rootViewModel.setDailyInspirationQuote(quote)
}
