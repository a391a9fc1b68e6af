/*
 * Hands composables the LevelContext bound in Hilt's singleton component through an entry point,
 * for code that Hilt cannot inject into directly.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent
import level.game.level_core.components.LevelContext

@EntryPoint
@InstallIn(SingletonComponent::class)
interface LevelContextEntryPoint {
    fun levelContext(): LevelContext
}

/** The app's LevelContext singleton, for composables that are not given one. */
@Composable
fun levelContext(): LevelContext {
    val appContext = LocalContext.current.applicationContext
    // Keyed on the application context, so the entry point lookup runs once per call site rather
    // than on each recomposition.
    return remember(appContext) {
        EntryPointAccessors.fromApplication(appContext, LevelContextEntryPoint::class.java).levelContext()
    }
}
