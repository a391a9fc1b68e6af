/*
 * Provides a shared visibility state for navigation animations and the fade enter and exit
 * transitions; where no provider sets it, LocalSharedVisibleState falls back to a state that
 * starts visible.
 */
package level.game.utils

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.runtime.compositionLocalOf

val LocalSharedVisibleState = compositionLocalOf { MutableTransitionState(true) }

fun enterTransitionLevel(): EnterTransition = fadeIn()

fun exitTransitionLevel(): ExitTransition = fadeOut()
