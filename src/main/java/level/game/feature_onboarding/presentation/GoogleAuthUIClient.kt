/*
 * Wraps Google's Identity sign-in in two steps. signIn builds an ID-token request and returns the
 * IntentSender of its pending intent for the caller to launch. signInWithIntent then reads the ID
 * token from the result Intent. Both steps turn any exception into null instead of throwing, and
 * the client is fetched from Identity on each property access.
 */
package level.game.feature_onboarding.presentation

import android.content.Context
import android.content.Intent
import android.content.IntentSender
import com.google.android.gms.auth.api.identity.BeginSignInRequest
import com.google.android.gms.auth.api.identity.BeginSignInRequest.GoogleIdTokenRequestOptions
import com.google.android.gms.auth.api.identity.Identity
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import kotlinx.coroutines.tasks.await
import level.game.level_resources.R

data class SignInResult(val idToken: String?)

/** Google sign-in through the Identity API; where Google Play services are unavailable, [signIn] gives null. */
class GoogleAuthUIClient(private val context: Context) {
    private val client get() = Identity.getSignInClient(context)

    suspend fun signIn(): IntentSender? = runCatching {
        // Returning null inside runCatching's inline lambda exits signIn directly with null.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) return null
        // setFilterByAuthorizedAccounts(false) offers every Google account on the device, not only
        // the ones already used with this app.
        val options = GoogleIdTokenRequestOptions.builder().setSupported(true).setFilterByAuthorizedAccounts(false)
            .setServerClientId(context.getString(R.string.default_web_client_id)).build()
        val request = BeginSignInRequest.builder().setGoogleIdTokenRequestOptions(options).setAutoSelectEnabled(true).build()
        // await suspends until the beginSignIn task finishes. A failed task throws, and
        // runCatching turns that into null.
        client.beginSignIn(request).await().pendingIntent.intentSender
    }.getOrNull()

    /**
     * idToken is null when reading the credential from the Intent throws.
     */
    fun signInWithIntent(intent: Intent) =
        SignInResult(runCatching { client.getSignInCredentialFromIntent(intent).googleIdToken }.getOrNull())
}
