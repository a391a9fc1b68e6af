package level.game

/** Asks the backend for the daily quote of [currentRoute]'s main section (home, mind, body, sleep, extras). */
suspend fun getCurrentDailyInspirationQuote(activity: MainActivity, currentRoute: String) =
    activity.rootViewModel.getDailyInspirationQuote(Screen.entries.first { currentRoute.contains(it.route) }.name.lowercase())
