/*
 * A click handler bound to one coach's name and to the navigation controller whose context starts
 * the chooser.
 */
package level.game.utils

import android.content.Intent
import androidx.navigation.NavHostController
import level.game.level_core.components.LevelContext
import level.game.level_core.data.EventHelper

/** Logs the share and opens the share sheet with a line about the coach. */
internal class CoachDetailsShareAction(
    private val eventHelper: EventHelper,
    private val coachName: String,
    private val navController: NavHostController,
    private val levelContext: LevelContext,
) : () -> Unit {
    override fun invoke() {
        // The click is logged before the chooser opens, so it is recorded even if starting the
        // activity fails.
        eventHelper.buttonClickedEvent("Share", "Coach Details")
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Check out coach $coachName")
        // The controller's context need not be an activity, so FLAG_ACTIVITY_NEW_TASK lets
        // startActivity work from any context. The chooser gets no title.
        navController.context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
