package level.game.level_core.components

/** The in-app purchase that unlocks the current activity; null or empty [iapId] means none. */
data class IapActivityData(val iapId: String?)
