/*
 * Logs each navigation change under the tag Navigation, giving the new destination's route and the
 * passed back stack set.
 */
package level.game

import android.os.Bundle
import android.util.Log
import androidx.navigation.NavController
import androidx.navigation.NavDestination

fun handleDestinationChanged(destinations: Set<*>, controller: NavController, destination: NavDestination, arguments: Bundle?) {
    Log.d("Navigation", "${destination.route}, back stack: $destinations")
}
