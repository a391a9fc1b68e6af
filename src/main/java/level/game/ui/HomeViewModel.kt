package level.game.ui

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.net.URLDecoder
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import level.game.MainActivity
import level.game.domain.HomeRepo
import level.game.event.HomeScreenEvents
import level.game.event.HomeScreenState
import level.game.level_core.components.LevelContext
import level.game.level_core.constants.Screens
import level.game.level_core.data.DataPreferencesManager
import level.game.level_core.data.EventHelper
import level.game.level_core.data.JwtBuilder
import level.game.level_core.data.UserDataRepository
import level.game.level_core.domain.AuthRepo
import level.game.level_core.domain.User
import level.game.level_core.extensions.safeNavigate
import level.game.level_core.networking.Status

/**
 * State of the main screen: the signed-in user and plan, sign-out, the phone/email verification
 * flow and install attribution. Onboarding counts as done (its tags saved) for a signed-in user.
 */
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

    private val _homeScreenState =
        MutableStateFlow(HomeScreenState(areOnboardingTagsSaved = userDataRepository.isLoggedIn()))
    val homeScreenState: StateFlow<HomeScreenState> = _homeScreenState.asStateFlow()

    private var verificationAsked = false

    init {
        viewModelScope.launch {
            userDataRepository.getData().collect { user ->
                _homeScreenState.update {
                    it.copy(
                        currentUser = user,
                        areOnboardingTagsSaved = it.areOnboardingTagsSaved || user.uuid != null
                    )
                }
            }
        }
    }

    fun isUserLoggedIn(): Boolean = userDataRepository.isLoggedIn()

    fun onEvent(event: HomeScreenEvents) {
        when (event) {
            HomeScreenEvents.OnboardingTagsSaved ->
                _homeScreenState.update { it.copy(areOnboardingTagsSaved = true) }
        }
    }

    fun checkIfOnboardingTagsAreSaved() {
        _homeScreenState.update { it.copy(areOnboardingTagsSaved = it.areOnboardingTagsSaved || isUserLoggedIn()) }
    }

    /** Refreshes the signed-in user from the backend. */
    suspend fun getCurrentUser() {
        if (!isUserLoggedIn()) return
        val result = authRepo.getCurrentUser(jwtBuilder.createJwt())
        val user = result.data
        if (result.status == Status.SUCCESS && user != null) {
            userDataRepository.saveUser(user)
            levelContext.user = user
        }
    }

    /** Refreshes whether the signed-in user is premium. */
    suspend fun getPlan() {
        if (!isUserLoggedIn()) return
        val result = authRepo.getPlan(jwtBuilder.createJwt())
        val plan = result.data
        if (result.status == Status.SUCCESS && plan != null) {
            levelContext.isCurrentUserPremium.value = plan.isPremium
        }
    }

    /**
     * Reports the app's use by the signed-in user. When the backend no longer knows the user,
     * [onSignedOut] runs; otherwise the answer refreshes the stored user.
     */
    suspend fun callAppActivity(activity: MainActivity, onSignedOut: () -> Unit) {
        val result = authRepo.getCurrentUser(jwtBuilder.createJwt())
        val user = result.data
        if (result.status == Status.SUCCESS && user != null) {
            userDataRepository.saveUser(user)
        } else if (result.message?.let { it.contains("not signed in") || it.contains("401") } == true) {
            Log.d("HomeViewModel", "App activity refused: ${result.message}")
            onSignedOut()
        }
    }

    /** Signs the user out and starts again at onboarding. */
    fun logout(activity: MainActivity) {
        levelContext.isCurrentUserPremium.value = false
        levelContext.user = User()
        verificationAsked = false
        viewModelScope.launch {
            userDataRepository.clearUser()
            activity.navController.safeNavigate(Screens.OnboardingParent) {
                popUpTo(activity.navController.graph.id) { inclusive = true }
            }
        }
    }

    fun resetStates() {
        _homeScreenState.update {
            HomeScreenState(currentUser = it.currentUser, areOnboardingTagsSaved = isUserLoggedIn())
        }
    }

    fun metaAdParamFound(utmSource: String, courseAdParam: String) {
        eventHelper.logEvent("meta_course_ad", mapOf("utm_source" to utmSource, "course_ad" to courseAdParam))
    }

    fun updateUacParams(wholeLink: String, shareParam: String, utmSource: String) {
        eventHelper.logEvent(
            "uac_deeplink",
            mapOf("link" to wholeLink, "sharableLink" to shareParam, "utm_source" to utmSource)
        )
    }

    fun setDailyInspirationQuote(quote: String) {
        _homeScreenState.update { it.copy(dailyInspirationQuote = quote) }
    }

    /**
     * True once per sign-in when the signed-in user lacks a phone number or an email; the sheet
     * then asks for the phone first.
     */
    fun needsVerification(): Boolean {
        val user = _homeScreenState.value.currentUser
        if (verificationAsked || user.uuid == null) return false
        val missingPhone = user.phone.isNullOrEmpty()
        if (!missingPhone && !user.email.isNullOrEmpty()) return false
        verificationAsked = true
        _homeScreenState.update {
            it.copy(isForPhone = missingPhone, verificationStep = 1, verificationError = null, startCountDown = false)
        }
        return true
    }

    fun setCountDownStart(start: Boolean) {
        _homeScreenState.update { it.copy(startCountDown = start) }
    }

    fun editVerificationContact() {
        _homeScreenState.update { it.copy(verificationStep = 1, verificationError = null, startCountDown = false) }
    }

    /** Sends an OTP to [contact]; on success the sheet moves to the OTP step and the countdown starts. */
    fun sendVerificationOtp(contact: String) {
        val trimmed = contact.trim()
        if (trimmed.isEmpty()) {
            _homeScreenState.update { it.copy(verificationError = "Enter a valid contact") }
            return
        }
        _homeScreenState.update { it.copy(isVerifying = true, verificationError = null) }
        viewModelScope.launch {
            val result = authRepo.sendOtp(trimmed, _homeScreenState.value.isForPhone)
            _homeScreenState.update {
                if (result.status == Status.SUCCESS && result.data?.sent == true) {
                    it.copy(isVerifying = false, verificationContact = trimmed, verificationStep = 2, startCountDown = true)
                } else {
                    it.copy(isVerifying = false, verificationError = result.message ?: "Could not send the OTP")
                }
            }
        }
    }

    /** Checks [otp] for the contact the OTP went to; [onVerified] runs once the backend accepts it. */
    fun verifyContact(otp: String, onVerified: () -> Unit) {
        _homeScreenState.update { it.copy(isVerifying = true, verificationError = null) }
        viewModelScope.launch {
            val result = authRepo.verifyContact(
                jwtBuilder.createJwt(),
                _homeScreenState.value.verificationContact,
                otp.trim()
            )
            val user = result.data
            if (result.status == Status.SUCCESS && user != null) {
                userDataRepository.saveUser(user)
                _homeScreenState.update { it.copy(isVerifying = false, verificationStep = 1, startCountDown = false) }
                onVerified()
            } else {
                _homeScreenState.update {
                    it.copy(isVerifying = false, verificationError = result.message ?: "Wrong OTP")
                }
            }
        }
    }

    /**
     * Splits an install referrer such as "utm_source=facebook&utm_medium=cpc" into its utm_source
     * ("facebook") and the rest of its parameters ("utm_medium=cpc").
     */
    fun extractInstallSource(installReferrer: String): Pair<String, String> {
        val params = URLDecoder.decode(installReferrer, "UTF-8").split("&").filter { it.isNotEmpty() }
        val source = params.firstOrNull { it.startsWith("utm_source=") }
        return Pair(
            source?.substringAfter("=").orEmpty(),
            params.filter { it != source }.joinToString("&")
        )
    }

    /**
     * Unless the install referrer was already reported, connects [referrerClient] and, once it is
     * ready, reports the referrer.
     */
    @SuppressLint("HardwareIds")
    fun setupInstallReferrer(
        referrerClient: InstallReferrerClient = InstallReferrerClient.newBuilder(context).build()
    ) {
        if (dataPreferencesManager.installReferrerCalled) return
        val deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()
        try {
            referrerClient.startConnection(object : InstallReferrerStateListener {
                override fun onInstallReferrerSetupFinished(responseCode: Int) {
                    if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                        viewModelScope.launch {
                            installReferrerSetup(referrerClient, this@HomeViewModel, deviceId)
                            referrerClient.endConnection()
                        }
                    }
                }

                override fun onInstallReferrerServiceDisconnected() {}
            })
        } catch (e: Exception) {
            Log.e("HomeViewModel", "Install referrer unavailable: ${e.message}")
        }
    }
}
