package level.game.level_core.domain

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.util.Log
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged

/** Reports the device's connectivity through the default-network callback. */
@Singleton
class NetworkConnectionManager @Inject constructor(@ApplicationContext context: Context) {

    enum class Status { Available, Unavailable, Losing, Lost, Unspecified }

    private val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    // One flow object, so a composable that calls observe() on every recomposition keeps its
    // collection. Each collector registers its own callback.
    private val status: Flow<Status> = callbackFlow {
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                trySend(Status.Available)
            }

            override fun onLosing(network: Network, maxMsToLive: Int) {
                trySend(Status.Losing)
            }

            override fun onLost(network: Network) {
                trySend(Status.Lost)
            }

            override fun onUnavailable() {
                trySend(Status.Unavailable)
            }
        }
        // The current state first: the callback reports only changes on some systems.
        trySend(currentStatus())
        try {
            connectivityManager.registerDefaultNetworkCallback(callback)
        } catch (e: RuntimeException) {
            Log.w("NetworkConnectionManager", "Cannot watch the network", e)
        }
        awaitClose {
            try {
                connectivityManager.unregisterNetworkCallback(callback)
            } catch (e: RuntimeException) {
                // It was never registered.
            }
        }
    }.distinctUntilChanged()

    fun observe(): Flow<Status> = status

    @Suppress("DEPRECATION")
    private fun currentStatus(): Status =
        if (connectivityManager.activeNetworkInfo?.isConnected == true) Status.Available
        else Status.Unavailable
}
