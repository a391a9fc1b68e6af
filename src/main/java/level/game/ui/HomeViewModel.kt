/*
 * Keeps the home screen's state in one StateFlow and mirrors the stored user into it. It also
 * drives the server checks on the signed-in user, logout, the daily quote, contact verification
 * and the install-referrer read. LevelContext carries the user and the premium flag beyond this
 * view model, and several methods write to it. Verification is a strict sequence:
 * needsVerification picks phone or email, sendVerificationOtp stores the contact and moves to step
 * 2, and verifyContact sends the OTP with that stored contact. Both of the last two run through
 * verify, which sets the busy flag and the error.
 */
package level.game.ui

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import android.util.Log
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.net.URLDecoder
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import level.game.MainActivity
import level.game.domain.HomeRepo
import level.game.event.HomeScreenState
import level.game.level_core.components.LevelContext
import level.game.level_core.components.ShareableLink
import level.game.level_core.constants.Screens
import level.game.level_core.data.DataPreferencesManager
import level.game.level_core.data.EventHelper
import level.game.level_core.data.JwtBuilder
import level.game.level_core.data.UserDataRepository
import level.game.level_core.domain.AuthRepo
import level.game.level_core.domain.User
import level.game.level_core.extensions.safeNavigate
import level.game.level_core.networking.Status

@HiltViewModel
class HomeViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val userDataRepository: UserDataRepository,
    private val authRepo: AuthRepo,
    val homeRepo: HomeRepo,
    val jwtBuilder: JwtBuilder,
    val dataPreferencesManager: DataPreferencesManager,
    private val levelContext: LevelContext,
    private val eventHelper: EventHelper
) : ViewModel() {
    /**
     * The initial onboarding-tags flag is simply whether a user is signed in.
     */
    private val state = MutableStateFlow(HomeScreenState(areOnboardingTagsSaved = userDataRepository.isLoggedIn()))
    val homeScreenState = state.asStateFlow()
    /**
     * Reset only by logout, so needsVerification returns true at most once between logouts during
     * this view model's life.
     */
    private var verificationAsked = false

    init {
        // The collection runs for the whole life of viewModelScope. Each emitted user replaces
        // currentUser and leaves the rest of the state as it is.
        viewModelScope.launch { userDataRepository.getData().collect { user -> state.update { it.copy(currentUser = user) } } }
    }

    fun isUserLoggedIn() = userDataRepository.isLoggedIn()

    fun checkIfOnboardingTagsAreSaved() = state.update { it.copy(areOnboardingTagsSaved = isUserLoggedIn()) }

    suspend fun getCurrentUser() {
        if (!isUserLoggedIn()) return
        // Signed-out users skip the call. A response without data changes neither the stored user
        // nor levelContext.
        authRepo.getCurrentUser(jwtBuilder.createJwt()).data?.let { userDataRepository.saveUser(it); levelContext.user = it }
    }

    suspend fun getPlan() {
        if (!isUserLoggedIn()) return
        // Only a returned plan changes the premium flag, so a failed call keeps the previous
        // value.
        authRepo.getPlan(jwtBuilder.createJwt()).data?.let { levelContext.isCurrentUserPremium.value = it.isPremium }
    }

    /** Runs [onSignedOut] when the backend no longer knows the signed-in user. */
    suspend fun callAppActivity(activity: MainActivity, onSignedOut: () -> Unit) {
        val result = authRepo.getCurrentUser(jwtBuilder.createJwt())
        // A returned user is saved before the sign-out check, so a successful call still refreshes
        // the stored user.
        result.data?.let { userDataRepository.saveUser(it) }
        // The sign-out check is a substring test on the message. For example, "HTTP 401
        // Unauthorized" contains "401" and runs onSignedOut, while a null message never does.
        if (result.message?.let { "not signed in" in it || "401" in it } == true) onSignedOut()
    }

    fun logout(activity: MainActivity) {
        // The in-memory flags are cleared synchronously, before the coroutine runs, so any code
        // reading levelContext right after logout already sees a signed-out, non-premium user.
        levelContext.isCurrentUserPremium.value = false
        levelContext.user = User()
        verificationAsked = false
        viewModelScope.launch {
            // clearUser finishes before navigation starts, because both steps run in order in the
            // same coroutine.
            userDataRepository.clearUser()
            val nav = activity.navController
            // Popping up to the graph's id, inclusive, empties the whole back stack, so Back
            // cannot return to a signed-in screen.
            nav.safeNavigate(Screens.OnboardingParent) { popUpTo(nav.graph.id) { inclusive = true } }
        }
    }

    /**
     * Keeps only currentUser and the login flag. Every other field returns to HomeScreenState's
     * defaults.
     */
    fun resetStates() = state.update { HomeScreenState(it.currentUser, isUserLoggedIn()) }

    /** The meta ad's course that LevelUI hands on as courseAdParam; cleared when the course is skipped. */
    val courseAdsParam = mutableStateOf("")

    fun metaAdParamFound(utmSource: String, courseAdParam: String) {
        // The course is stored before the event is logged, so the value is in place even if
        // logging fails.
        courseAdsParam.value = courseAdParam
        eventHelper.logEvent("meta_course_ad", mapOf("utm_source" to utmSource, "course_ad" to courseAdParam))
    }

    /** Keeps the shared content for after onboarding. */
    fun updateUacParams(wholeLink: String, shareParam: String, utmSource: String) {
        // The share is parked on levelContext as a ShareableLink, which outlives this screen's
        // state.
        levelContext.deferredDeeplinkType = ShareableLink(shareParam)
        eventHelper.logEvent("uac_deeplink", mapOf("link" to wholeLink, "share" to shareParam, "utm_source" to utmSource))
    }

    fun callDeeplinkAnalysis(deeplink: String) = eventHelper.logEvent("deeplink_opened", mapOf("link" to deeplink))

    fun setDailyInspirationQuote(quote: String) = state.update { it.copy(dailyInspirationQuote = quote) }

    suspend fun getDailyInspirationQuote(section: String) {
        // The state changes only when the response map has a non-null "quote" entry. Otherwise the
        // previous quote stays.
        homeRepo.getDailyQuote(jwtBuilder.createJwt(), section).data?.get("quote")?.let(::setDailyInspirationQuote)
    }

    /** True once per sign-in when the signed-in user lacks a phone number or an email. */
    fun needsVerification(): Boolean {
        val user = state.value.currentUser
        // The && binds tighter than ||, so the method returns false when the user was already
        // asked, has no uuid, or has both a phone and an email. For example, an empty phone with
        // email "a@b" passes on to the next step.
        if (verificationAsked || user.uuid == null || !user.phone.isNullOrEmpty() && !user.email.isNullOrEmpty()) return false
        verificationAsked = true
        // isForPhone is true whenever the phone is missing, so a user missing both a phone and an
        // email is asked for the phone first. Step 1 is the contact entry and step 2 the OTP
        // entry.
        state.update { it.copy(isForPhone = user.phone.isNullOrEmpty(), verificationStep = 1, verificationError = null) }
        return true
    }

    fun setCountDownStart(start: Boolean) = state.update { it.copy(startCountDown = start) }

    fun sendVerificationOtp(contact: String) = verify {
        // The contact is trimmed for the request and again for the stored copy, so verifyContact
        // sends exactly what received the OTP.
        val result = authRepo.sendOtp(contact.trim(), state.value.isForPhone)
        // Anything but an explicit sent == true counts as failure. The server's message, or the
        // fallback text, becomes the sheet's error.
        if (result.data?.sent != true) return@verify result.message ?: "OTP not sent"
        state.update { it.copy(verificationContact = contact.trim(), verificationStep = 2, startCountDown = true) }
        // Returning null tells verify there is no error to show.
        null
    }

    fun verifyContact(otp: String, onVerified: () -> Unit) = verify {
        // This depends on sendVerificationOtp having succeeded first, because it reads the contact
        // that call stored.
        val result = authRepo.verifyContact(jwtBuilder.createJwt(), state.value.verificationContact, otp)
        result.data?.let {
            userDataRepository.saveUser(it)
            // On success the sheet goes back to step 1 and the countdown stops before onVerified
            // runs.
            state.update { s -> s.copy(verificationStep = 1, startCountDown = false) }
            onVerified()
        }
        // Whatever message came back becomes the shown error, and a null message clears it.
        result.message
    }

    /** Runs a verification call; the error it returns, if any, is shown on the sheet. */
    private fun verify(call: suspend () -> String?) {
        // Busy is set and the old error cleared before the coroutine starts, so the sheet reacts
        // on the same frame as the tap.
        state.update { it.copy(isVerifying = true, verificationError = null) }
        viewModelScope.launch {
            val error = call()
            state.update { it.copy(isVerifying = false, verificationError = error) }
        }
    }

    /** Splits "utm_source=facebook&utm_medium=cpc" into ("facebook", "utm_medium=cpc"). */
    fun extractInstallSource(installReferrer: String): Pair<String, String> {
        // The whole string is URL-decoded first and then split on "&". Empty pieces, for example
        // from a trailing "&", are dropped.
        val params = URLDecoder.decode(installReferrer, "UTF-8").split("&").filter { it.isNotEmpty() }
        val source = params.firstOrNull { it.startsWith("utm_source=") }
        // Given "utm_source%3Dfb%26utm_medium%3Dcpc", the decoded pieces are "utm_source=fb" and
        // "utm_medium=cpc", giving ("fb", "utm_medium=cpc"). substringAfter keeps any later "="
        // inside the value. Removing source from the list drops only its first occurrence. With no
        // utm_source piece, the first value is empty and all pieces are kept.
        return source?.substringAfter("=").orEmpty() to (params - source).joinToString("&")
    }

    @SuppressLint("HardwareIds")
    fun setupInstallReferrer(referrerClient: InstallReferrerClient = InstallReferrerClient.newBuilder(context).build()) {
        // Returns at once when the preference says the referrer was already read, so no connection
        // is opened.
        if (dataPreferencesManager.installReferrerCalled) return
        val deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()
        try {
            referrerClient.startConnection(object : InstallReferrerStateListener {
                override fun onInstallReferrerSetupFinished(responseCode: Int) {
                    // Only an OK response reads the referrer. The connection is ended after
                    // installReferrerSetup returns, inside the same coroutine.
                    if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) viewModelScope.launch {
                        installReferrerSetup(referrerClient, this@HomeViewModel, deviceId)
                        referrerClient.endConnection()
                    }
                }

                // A disconnect is ignored, and nothing here reconnects.
                override fun onInstallReferrerServiceDisconnected() {}
            })
        } catch (e: Exception) {
            // A failure to start the connection is logged and swallowed, so the caller always
            // returns normally.
            Log.e("HomeViewModel", "Install referrer unavailable: $e")
        }
    }
}
