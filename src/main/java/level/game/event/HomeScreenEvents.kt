/*
 * Empty sealed marker interface for home screen events, declaring no members.
 */
package level.game.event

sealed interface HomeScreenEvents
