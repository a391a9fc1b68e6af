package level.game.feature_onboarding.presentation

import android.content.Context
import android.content.Intent
import android.content.IntentSender
import com.google.android.gms.auth.api.identity.BeginSignInRequest
import com.google.android.gms.auth.api.identity.Identity
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.tasks.await
import level.game.level_resources.R

/** Outcome of Google sign-in: the Google ID token, or why there is none. */
data class SignInResult(val idToken: String?, val errorMessage: String?)

/** Google sign-in through the Identity API; where Google Play services are unavailable, [signIn] gives null. */
class GoogleAuthUIClient(private val context: Context) {

    private val oneTapClient by lazy { Identity.getSignInClient(context) }

    suspend fun signIn(): IntentSender? = try {
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
            null
        } else {
            oneTapClient.beginSignIn(buildSignInRequest()).await().pendingIntent.intentSender
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        null
    }

    suspend fun signInWithIntent(intent: Intent): SignInResult = try {
        val idToken = oneTapClient.getSignInCredentialFromIntent(intent).googleIdToken
        SignInResult(idToken = idToken, errorMessage = if (idToken == null) "No Google ID token" else null)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        SignInResult(idToken = null, errorMessage = e.message ?: "Google sign-in failed")
    }

    private fun buildSignInRequest(): BeginSignInRequest = BeginSignInRequest.builder()
        .setGoogleIdTokenRequestOptions(
            BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
                .setSupported(true)
                .setFilterByAuthorizedAccounts(false)
                .setServerClientId(context.getString(R.string.default_web_client_id))
                .build()
        )
        .setAutoSelectEnabled(true)
        .build()
}
