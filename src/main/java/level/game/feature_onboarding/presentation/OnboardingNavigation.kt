/*
 * Builds the onboarding navigation graph and looks up the device's country so the graph can choose
 * a default login type. The onboarding screens share one OnboardingViewModel, scoped to the parent
 * graph's back stack entry, so its state carries from screen to screen. The flow starts at the
 * intro screen, which handles the notification permission and runs the country lookup once. It
 * then moves to login options, where Google sign-in or a move to OTP verification is chosen. After
 * OTP verification comes the user details screen, which hands navigation to the dynamic link
 * navigator and falls back to Home, clearing the whole onboarding graph.
 */
package level.game.feature_onboarding.presentation

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import androidx.navigation.navigation
import java.io.IOException
import kotlinx.coroutines.launch
import level.game.feature_onboarding.events.OnboardingEvents
import level.game.level_core.constants.Screens
import level.game.level_core.data.EventHelper
import level.game.level_core.data.rememberPermissionHelper
import level.game.level_core.extensions.getSafeBackStackEntry
import level.game.level_core.extensions.safeNavigate
import level.game.level_core.firebase.FirebaseDynamicLinkNavigator
import level.game.level_resources.R
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject
import unnamed.levelContext

// Looks up the country code of the device's public IP; reports "Unknown" when that fails.
fun getCountryFromIP(context: Context, callback: (String) -> Unit) {
    // A new client is built on each call. The URL comes from the "level.country.url" system
    // property when it is set, and from the string resource otherwise.
    val client = OkHttpClient()
    val request = Request.Builder()
        .url(System.getProperty("level.country.url") ?: context.getString(R.string.country_lookup_url))
        .build()

    // enqueue returns at once, and OkHttp invokes the callback on its own worker thread rather
    // than the main thread. Callers must not touch UI directly inside it.
    client.newCall(request).enqueue(object : Callback {
        override fun onFailure(call: Call, e: IOException) {
            // Network failures, such as no connection or a timeout, report "Unknown" instead of an
            // error.
            callback("Unknown")
        }

        // Any response is parsed, whatever its status code. A body without a "country" key ends up
        // as "Unknown" through the fallbacks below.
        override fun onResponse(call: Call, response: Response) {
            // A connection lost while reading the body counts as no body.
            val responseBody = try { response.body?.string() } catch (e: IOException) { null }
            if (responseBody != null) {
                // A body that is not valid JSON, for example "oops", becomes an empty object. The
                // country lookup below then fails as well.
                val json = try {
                    JSONObject(responseBody)
                } catch (e: Exception) {
                    JSONObject()
                }

                // getString throws when the key is missing or null. For example, {"country":"IN"}
                // yields "IN", while {"city":"x"} or the empty fallback object yields "Unknown".
                val countryCode = try {
                    json.getString("country")
                } catch (e: Exception) {
                    "Unknown"
                }

                callback(countryCode)
            } else {
                callback("Unknown")
            }
        }
    })
}

/**
 * Registers the onboarding destinations under the OnboardingParent route. Each screen reaches
 * navController and eventHelper through these captured parameters.
 */
fun NavGraphBuilder.onboardingNavigation(
    eventHelper: EventHelper,
    navController: NavHostController,
    areOnboardingTagsSaved: Boolean,
) {

    // The fallback view model comes from whatever ViewModelStoreOwner the composition provides,
    // normally the destination's own back stack entry.
    @Composable
    fun currentOnboardingViewModel(): OnboardingViewModel {
        // Fails loudly when no owner is provided, instead of building an unscoped view model.
        val viewModelStoreOwner = LocalViewModelStoreOwner.current
            ?: throw IllegalStateException("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")

        return hiltViewModel<OnboardingViewModel>(viewModelStoreOwner)
    }

    // Shares the view model of the parent graph's back stack entry when it can be found.
    @Composable
    fun NavBackStackEntry.resolveOnboardingViewModel(
        resolveNavController: NavHostController,
    ): OnboardingViewModel {
        // A destination outside a nested graph has no parent route, so it uses its own entry's
        // view model.
        val scopedRoute = destination.parent?.route ?: return currentOnboardingViewModel()
        // Keyed on this entry, so the parent lookup runs once per entry rather than on every
        // recomposition.
        val parentEntry = remember(this) {
            resolveNavController.getSafeBackStackEntry(scopedRoute)
        }

        // When the parent entry is found, Hilt returns the same instance to every onboarding
        // screen. This lets one screen's state, such as loginType, be read by the next. When it is
        // not found, each screen gets its own view model.
        return parentEntry?.let { hiltViewModel<OnboardingViewModel>(it) }
            ?: currentOnboardingViewModel()
    }

    navigation<Screens.OnboardingParent>(
        startDestination = Screens.OnbFirstInfoScreen,
    ) {
        // Intro screen. It asks for the notification permission and starts the one-time country
        // lookup.
        composable<Screens.OnbFirstInfoScreen> { backStackEntry ->

            val scopedViewModel = backStackEntry.resolveOnboardingViewModel(navController)
            val scopedState by scopedViewModel.onboardingState.collectAsState()
            // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU). Older
            // devices get an empty list.
            var permissionList by remember {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    mutableStateOf<List<String>>(listOf(Manifest.permission.POST_NOTIFICATIONS))
                } else {
                    mutableStateOf<List<String>>(listOf())
                }
            }

            // All three outcomes lead to OnbLoginOptions. A grant also logs "Allow" and creates
            // the notification channel, and a denial logs "Deny".
            val notificationsPermissions = rememberPermissionHelper(
                permissionList,
                onGranted = {
                    eventHelper.permissionEvent(
                        eventName = "Onb Intro 1",
                        permissionName = "Notification",
                        status = EventHelper.PermissionStatus.Allow
                    )
                    eventHelper.createClevertapNotificationChannel()
                    navController.safeNavigate(Screens.OnbLoginOptions)
                },
                onDenied = {
                    eventHelper.permissionEvent(
                        eventName = "Onb Intro 1",
                        permissionName = "Notification",
                        status = EventHelper.PermissionStatus.Deny
                    )
                    navController.safeNavigate(Screens.OnbLoginOptions)
                },
                onAlreadyGranted = {
                    navController.safeNavigate(Screens.OnbLoginOptions)
                }
            )

            val context = LocalContext.current
            // Keyed on Unit, this runs each time the destination enters composition. The ipChecked
            // flag lives in the shared state and stops a repeat lookup when the user returns here.
            LaunchedEffect(Unit) {
                if (!scopedState.ipChecked) {
                    // The flag is set before the request starts, so a failed lookup is not
                    // retried. It just leaves the default from the callback below.
                    scopedState.ipChecked = true
                    // Only "IN" selects phone login. Every other result, including "Unknown" from
                    // a failed lookup, selects email.
                    getCountryFromIP(context) { countryCode ->
                        if (countryCode == "IN") {
                            scopedState.loginType = "phone"
                        } else { scopedState.loginType = "email" }
                    }
                }
            }

            // When the permission is missing, this only requests it, and navigation happens in the
            // permission helper's callbacks. The get-started analytics events are logged only on
            // the already-granted branch.
            OnboardingInformationScreen(
                eventHelper = eventHelper,
                getStartedOnClick = {
                    if (!notificationsPermissions.arePermissionsGranted(context)) {
                        notificationsPermissions.requestPermissions()
                    } else {
                        navController.safeNavigate(Screens.OnbLoginOptions)
                        eventHelper.logFacebookEvent("lvlmt_android_get_started_clicked")
                        eventHelper.logFirebaseEvent("lvlana_android_get_started_clicked")
                    }
                },
            )
        }

        // Login options screen. The user picks Google, phone or email sign-in here.
        composable<Screens.OnbLoginOptions> { backStackEntry ->
            val scopedViewModel = backStackEntry.resolveOnboardingViewModel(navController)
            val context = LocalContext.current
            // A fresh client is created for this composition. The launcher and the GOOGLE branch
            // below both use it.
            val googleAuthUiClient = GoogleAuthUIClient(context)

            // Receives the result of the Google account picker. Results other than RESULT_OK are
            // ignored.
            val startIntentSenderLauncher = rememberLauncherForActivityResult(
                contract = ActivityResultContracts.StartIntentSenderForResult(),
                onResult = { result ->
                    if (result.resultCode == Activity.RESULT_OK) {
                        // The view model's scope is used, so the sign-in exchange keeps running if
                        // this screen leaves composition. A result without data ends the coroutine
                        // without sending an event.
                        scopedViewModel.viewModelScope.launch {
                            val signInResult = googleAuthUiClient.signInWithIntent(
                                intent = result.data ?: return@launch
                            )
                            scopedViewModel.onEvent(OnboardingEvents.GoogleSignInWithIntent(signInResult))
                        }
                    }
                },
            )

            val scopedState by scopedViewModel.onboardingState.collectAsState()

            OnboardingSignInOptionsScreen(
                eventHelper = eventHelper,
                onBack = { navController.safeNavigate(Screens.OnbFirstInfoScreen) },
                onEvent = scopedViewModel::onEvent,
                onContinue = { loginSelection ->
                    when (loginSelection) {
                        // signIn() returns the IntentSender for the picker. A null sender stops
                        // the flow silently, and a non-null one is launched, with its outcome
                        // arriving in the launcher above.
                        LoginSelection.GOOGLE -> {
                            scopedViewModel.viewModelScope.launch {
                                val signInIntentSender = googleAuthUiClient.signIn()
                                startIntentSenderLauncher.launch(
                                    IntentSenderRequest.Builder(
                                        signInIntentSender ?: return@launch
                                    ).build()
                                )
                            }
                        }

                        // Phone and email both log their choice and then open the same OTP
                        // verification destination.
                        LoginSelection.PHONE -> {
                            eventHelper.logFirebaseEvent("lvlana_phn_obtn_clicked")
                            eventHelper.permissionEvent(
                                EventHelper.OnboardingScreenEvents.OnbPage2.toString(),
                                "Phone",
                                EventHelper.PermissionStatus.Allow,
                            )
                            navController.safeNavigate(Screens.OnbVerifyOtpScreen)
                        }

                        LoginSelection.EMAIL -> {
                            eventHelper.logFirebaseEvent("lvlana_email_obtn_clicked")
                            eventHelper.permissionEvent(
                                EventHelper.OnboardingScreenEvents.OnbPage2.toString(),
                                "Email",
                                EventHelper.PermissionStatus.Allow,
                            )
                            navController.safeNavigate(Screens.OnbVerifyOtpScreen)
                        }
                    }

                },
                scopedState = scopedState,
            )
        }

        // Registers the same Google sign-in result handling as the login options screen. A
        // successful result is forwarded to the shared view model.
        composable<Screens.OnbGoogleSignIn> { backStackEntry ->
            val scopedViewModel = backStackEntry.resolveOnboardingViewModel(navController)
            val context = LocalContext.current
            val googleAuthUiClient = GoogleAuthUIClient(context)
            val startIntentSenderLauncher = rememberLauncherForActivityResult(
                contract = ActivityResultContracts.StartIntentSenderForResult(),
                onResult = { result ->
                    if (result.resultCode == Activity.RESULT_OK) {
                        scopedViewModel.viewModelScope.launch {
                            val signInResult = googleAuthUiClient.signInWithIntent(
                                intent = result.data ?: return@launch
                            )
                            scopedViewModel.onEvent(OnboardingEvents.GoogleSignInWithIntent(signInResult))
                        }
                    }
                },
            )
        }

        // OTP verification screen. The verification outcome is handled through callbacks passed
        // inside the VerifyOTP event.
        composable<Screens.OnbVerifyOtpScreen> { backStackEntry ->
            val context = LocalContext.current
            val googleAuthUiClient = GoogleAuthUIClient(context)
            val scopedViewModel = backStackEntry.resolveOnboardingViewModel(navController)
            val scopedState by scopedViewModel.onboardingState.collectAsState()
            // Needed here because the onGoogleSignIn callback below can start the Google picker
            // from this screen.
            val startIntentSenderLauncher = rememberLauncherForActivityResult(
                contract = ActivityResultContracts.StartIntentSenderForResult(),
                onResult = { result ->
                    if (result.resultCode == Activity.RESULT_OK) {
                        scopedViewModel.viewModelScope.launch {
                            val signInResult = googleAuthUiClient.signInWithIntent(
                                intent = result.data ?: return@launch
                            )
                            scopedViewModel.onEvent(OnboardingEvents.GoogleSignInWithIntent(signInResult))
                        }
                    }
                },
            )


            // Back goes to login options, not to the intro screen.
            OnboardingVerifyOtpScreen(
                onBack = { navController.safeNavigate(Screens.OnbLoginOptions) },
                onContinue = { otp ->
                    scopedViewModel.onEvent(
                        OnboardingEvents.VerifyOTP(
                            otp,
                            onSuccess = {
                                eventHelper.permissionEvent(
                                    EventHelper.OnboardingScreenEvents.OnbScreen2.toString(),
                                    "OTP",
                                    EventHelper.PermissionStatus.Allow,
                                )
                                navController.safeNavigate(Screens.OnbUserDetailsScreen)
                            },
                            onGoogleSignIn = {
                                scopedViewModel.viewModelScope.launch {
                                    // The same IntentSender flow as on the login options screen,
                                    // where a null sender ends the coroutine without launching.
                                    val signInIntentSender = googleAuthUiClient.signIn()
                                    startIntentSenderLauncher.launch(
                                        IntentSenderRequest.Builder(
                                            signInIntentSender ?: return@launch
                                        ).build()
                                    )
                                }
                            },
                        ),
                    )
                },
                onEvent = scopedViewModel::onEvent,
                state = scopedState,
            )
        }

        // User details screen. Finishing it routes the user out of onboarding.
        composable<Screens.OnbUserDetailsScreen> { backStackEntry ->
            val scopedViewModel = backStackEntry.resolveOnboardingViewModel(navController)
            val scopedState by scopedViewModel.onboardingState.collectAsState()
            // Supplies the premium flag and the deferred deep link type, both read when Continue
            // is pressed.
            val levelContext = levelContext()
            // Remembered, so the same navigator instance survives recompositions.
            val firebaseDynamicLinkNavigator = remember { FirebaseDynamicLinkNavigator() }
            // This scope is tied to the composition, so the launched work is cancelled if the
            // screen leaves it.
            val scope = rememberCoroutineScope()
            OnboardingUserDetailsScreen(
                eventHelper = eventHelper,
                onEvent = scopedViewModel::onEvent,
                onContinue = {
                    scope.launch {
                        // The event to delete the deferred deep link parameters is sent before
                        // navigation is handed off.
                        scopedViewModel.onEvent(OnboardingEvents.DeleteDeferredDeeplinkParams)
                        // Uses an empty Intent and isLoggedIn = true. When no dynamic link
                        // applies, it goes to Home and pops OnboardingParent inclusively, so Back
                        // cannot return into onboarding.
                        firebaseDynamicLinkNavigator.navigate(
                            eventHelper = eventHelper,
                            callDeeplinkAnalysis = {},
                            intent = Intent(),
                            navController = navController,
                            noDynamicLinkPresent = { navController.safeNavigate(Screens.HomeScreen()) { popUpTo(Screens.OnboardingParent) { inclusive = true } } },
                            isCurrentUserPremium = levelContext.isCurrentUserPremium.value,
                            isLoggedIn = true,
                            deferredDeeplinkType = levelContext.deferredDeeplinkType,
                        )
                    }
                },
                state = scopedState,
            )
        }
    }
}
