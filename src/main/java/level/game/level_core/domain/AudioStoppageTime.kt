/*
 * Fixed audio stop durations, each carrying its length in minutes.
 */
package level.game.level_core.domain

enum class AudioStoppageTime(val minutes: Int) {
    FIVE_MINUTES(5),
    TEN_MINUTES(10),
    FIFTEEN_MINUTES(15),
    TWENTY_MINUTES(20),
    THIRTY_MINUTES(30),
    SIXTY_MINUTES(60),
}
