package level.game.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import kotlinx.coroutines.delay

private const val SPLASH_DURATION_MS = 800L

/**
 * The app's splash: its name on a plain surface. [onAnimationComplete] is called once, a short
 * time after the splash is first shown.
 */
@Composable
fun SplashScreen(onAnimationComplete: () -> Unit) {
    val onComplete = rememberUpdatedState(onAnimationComplete)
    LaunchedEffect(Unit) {
        delay(SPLASH_DURATION_MS)
        onComplete.value.invoke()
    }
    Surface(modifier = Modifier.fillMaxSize()) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text(text = "Level", style = MaterialTheme.typography.displayMedium)
        }
    }
}
