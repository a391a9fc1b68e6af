/*
 * The two user tiers, premium and free, as an enum.
 */
package level.game.level_core.components

enum class LevelUserType { PREMIUM, FREE }
