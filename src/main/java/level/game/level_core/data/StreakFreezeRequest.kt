package level.game.level_core.data

/** Days (dd/MM/yyyy) to keep the streak going on without an activity. */
data class StreakFreezeRequest(val dates: List<String>)
