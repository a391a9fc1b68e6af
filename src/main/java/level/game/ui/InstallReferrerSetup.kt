/*
 * Reads the install referrer once the client is ready, wraps it with the device id in a JWT for
 * the home repository, and records whether the source mentions "facebook" or "apps.instagram.com".
 * Any exception is only logged.
 */
package level.game.ui

import android.util.Log
import com.android.installreferrer.api.InstallReferrerClient
import java.util.Locale

internal suspend fun installReferrerSetup(
    referrerClient: InstallReferrerClient,
    model: HomeViewModel,
    deviceId: String
) {
    try {
        // If the client is not ready, nothing is read or saved and installReferrerCalled keeps its
        // value, so the client must be connected before this call.
        if (referrerClient.isReady) {
            val installReferrer = referrerClient.installReferrer.installReferrer
            val jwt = model.jwtBuilder.createJwt(
                mapOf(
                    "device_id" to deviceId,
                    "utm_data" to installReferrer
                )
            )
            val (source, detail) = model.extractInstallSource(installReferrer)
            Log.d("InstallReferrer", "Source: $source $detail")
            // Lowercasing with Locale.US keeps the match independent of device language; e.g. a
            // source "m.FACEBOOK.com" becomes "m.facebook.com" and yields true.
            model.dataPreferencesManager.setFromFacebook(
                source.lowercase(Locale.US)
                    .contains("apps.instagram.com")
                        || source
                    .lowercase(Locale.US).contains("facebook")
            )
            model.homeRepo.saveUtmData(jwt)
            // Set last, so a throw in any earlier step leaves the flag unset.
            model.dataPreferencesManager.installReferrerCalled = true
        }
    } catch (ex: Exception) {
        Log.e("HomeViewModel", ex.message.toString())
    }
}
