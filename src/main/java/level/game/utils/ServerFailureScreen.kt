/*
 * A full-screen no-connection message with a centred Retry button; the screen keeps no state and
 * leaves what a retry does to the caller's onRetry.
 */
package level.game.utils

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Button
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/** Shown when the app cannot reach the network at start. */
@Composable
fun ServerFailureScreen(onRetry: () -> Unit) {
    Surface(modifier = Modifier.fillMaxSize()) {
        // Surface passes its full-size minimum constraints to this Column, so the centring applies
        // across the whole screen.
        Column(verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
            Text(text = "No internet connection")
            Button(onClick = onRetry) { Text(text = "Retry") }
        }
    }
}
