/*
 * Shows the app's name centered on a full-screen Surface and calls back after a fixed delay.
 */
package level.game.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import kotlinx.coroutines.delay

/** The app's name; [onAnimationComplete] runs once, shortly after it is first shown. */
@Composable
fun SplashScreen(onAnimationComplete: () -> Unit) {
    // rememberUpdatedState lets the delayed call reach the newest lambda passed in, even though an
    // effect keyed on Unit is never restarted by recomposition.
    val onComplete = rememberUpdatedState(onAnimationComplete)
    LaunchedEffect(Unit) {
        // The delay is 800 milliseconds. It is restarted only if the splash leaves composition and
        // re-enters it.
        delay(800)
        onComplete.value()
    }
    Surface(modifier = Modifier.fillMaxSize()) {
        Box(contentAlignment = Alignment.Center) { Text(text = "Level") }
    }
}
