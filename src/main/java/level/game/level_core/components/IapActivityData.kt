/*
 * Holds an optional IAP id; LevelContext keeps one in mutable state.
 */
package level.game.level_core.components

data class IapActivityData(val iapId: String?)
