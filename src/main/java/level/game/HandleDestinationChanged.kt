package level.game

import android.os.Bundle
import android.util.Log
import androidx.navigation.NavController
import androidx.navigation.NavDestination

/** Logs each navigation change with the routes tracked in [destinations]. */
fun handleDestinationChanged(
    destinations: Set<*>,
    controller: NavController,
    destination: NavDestination,
    arguments: Bundle?
) {
    Log.d(
        "Navigation",
        "Destination: ${destination.route} (back stack ${controller.currentBackStack.value.size}, " +
            "args ${arguments?.keySet()}), tracked: $destinations"
    )
}
