/*
 * Marks the app as opened from a deeplink in levelContext before it passes the deeplink on to the
 * analysis callback.
 */
package level.game.utils

import level.game.level_core.components.LevelContext

class ToggleDeeplinkAndAnalyze(
    private val levelContext: LevelContext,
    private val callDeeplinkAnalysis: (String) -> Unit
) : ((String) -> Unit) {

    override fun invoke(deeplink: String) {
        levelContext.toggleDeeplinkAppOpen(true)
        callDeeplinkAnalysis.invoke(deeplink)
    }
}
