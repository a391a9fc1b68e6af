/*
 * Holds a composable lambda that emits no UI when invoked.
 */
package level.game

import androidx.compose.runtime.Composable

internal val verificationDragHandle: @Composable () -> Unit = {
}
