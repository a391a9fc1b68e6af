/*
 * Turns ConnectivityManager callbacks into a flow of Status. A collector gets the current state
 * first, then Available or Unavailable as the default network comes and goes, with repeats
 * dropped. Each collection registers its own callback and releases it when cancelled.
 */
package level.game.level_core.domain

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged

/** Reports the device's connectivity: the current state, then the default network's changes. */
@Singleton
class NetworkConnectionManager @Inject constructor(@ApplicationContext context: Context) {

    enum class Status { Available, Unavailable, Unspecified }

    private val connectivityManager = context.getSystemService(ConnectivityManager::class.java)!!

    // One flow object, so a composable calling observe() on every recomposition keeps its collection.
    @Suppress("DEPRECATION")
    private val status: Flow<Status> = callbackFlow {
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                trySend(Status.Available)
            }

            override fun onLost(network: Network) {
                trySend(Status.Unavailable)
            }
        }
        // This is sent before registering, so the first value never waits on a callback; if
        // registration then reports the same network available, distinctUntilChanged drops the
        // repeat.
        trySend(if (connectivityManager.activeNetworkInfo?.isConnected == true) Status.Available else Status.Unavailable)
        connectivityManager.registerDefaultNetworkCallback(callback)
        // Holds the flow open until the collector is cancelled, then unregisters the callback.
        awaitClose { connectivityManager.unregisterNetworkCallback(callback) }
    }.distinctUntilChanged()

    fun observe(): Flow<Status> = status
}
