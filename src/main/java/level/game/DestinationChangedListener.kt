/*
 * Forwards each navigation destination change to handleDestinationChanged, together with the fixed
 * set of destinations supplied at construction.
 */
package level.game

import android.os.Bundle
import androidx.navigation.NavController
import androidx.navigation.NavDestination

class DestinationChangedListener(val destinations : Set<*>) : NavController.OnDestinationChangedListener {
    override fun onDestinationChanged(
        controller: NavController,
        destination: NavDestination,
        arguments: Bundle?
    ) {
        handleDestinationChanged(destinations,controller,destination, arguments)
    }
}
