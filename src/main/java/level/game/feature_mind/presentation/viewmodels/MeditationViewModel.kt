/*
 * Holds the Mind section's screen state in flows and snapshot maps that Compose screens read.
 * LoadMainScreen starts the continue-playing reload in a child coroutine and fetches the Mind
 * activities beside it. Each section sets its own flag in sectionLoadingMap while its request
 * runs. loadActivity and loadSeries fetch one activity or series by id into activityToPlay or the
 * details state, and report failures as messages. OnSeriesItemPlayed replaces activityToPlay
 * directly, and toggleSessionLike only flips an entry in the in-memory liked map.
 */
package level.game.feature_mind.presentation.viewmodels

import androidx.compose.runtime.mutableStateMapOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import level.game.feature_mind.presentation.states.MeditationDetailsUiState
import level.game.feature_mind.presentation.states.MeditationMainScreenState
import level.game.feature_mind.presentation.states.MeditationScreenEvents
import level.game.level_core.data.JwtBuilder
import level.game.level_core.domain.ActivityRepo
import level.game.level_core.domain.ActivityResponse

/** The Mind section's lists, the activity or series a player opens, and the liked previous sessions. */
@HiltViewModel
class MeditationViewModel @Inject constructor(
    private val activityRepo: ActivityRepo,
    private val jwtBuilder: JwtBuilder,
) : ViewModel() {

    /**
     * Both main-screen lists live in one state object. Each loader replaces only its own field
     * through update, so the two concurrent loads don't overwrite each other's list.
     */
    private val _meditationMainScreenStates = MutableStateFlow(MeditationMainScreenState())
    val meditationMainScreenStates: StateFlow<MeditationMainScreenState> = _meditationMainScreenStates

    /**
     * Stays null until an activity is loaded or a series item is played. A failed loadActivity
     * leaves the previous value in place.
     */
    private val _activityToPlay = MutableStateFlow<ActivityResponse?>(null)

    /** The activity a player plays (for a series, its current item). */
    val activityToPlay: StateFlow<ActivityResponse?> = _activityToPlay

    /**
     * Cleared at the start of each loadActivity call and set when that request returns no data, so
     * an old message does not outlive a retry.
     */
    private val _activityError = MutableStateFlow<String?>(null)
    val activityError: StateFlow<String?> = _activityError

    /**
     * loadSeries replaces this whole: first with a loading-only state, then with the list or an
     * error. A previous series' items are dropped as soon as a new one is requested.
     */
    private val _meditationDetailsUiState = MutableStateFlow(MeditationDetailsUiState())
    val meditationDetailsUiState: StateFlow<MeditationDetailsUiState> = _meditationDetailsUiState

    /** Liked state of the previous sessions, by activity id. */
    val previousSessionsLikedMap = mutableStateMapOf<Int, Boolean>()

    /** Which sections of the main screen are loading. */
    val sectionLoadingMap = mutableStateMapOf<String, Boolean>()

    fun onEvent(event: MeditationScreenEvents) {
        when (event) {
            is MeditationScreenEvents.OnSeriesItemPlayed -> _activityToPlay.value = event.activity
            // Runs in viewModelScope, so both loads are cancelled with the ViewModel. The inner
            // launch runs the continue-playing reload at the same time as the tracks request
            // instead of before it.
            MeditationScreenEvents.LoadMainScreen -> viewModelScope.launch {
                launch { updateContinuePlayingSection() }
                // The flag is set before the request and cleared after it. When the request
                // returns no data, the old tracks stay and the flag still goes back to false.
                sectionLoadingMap["tracks"] = true
                // Only a non-null data list replaces tracks; a failed fetch leaves the old list
                // visible.
                activityRepo.getActivities(jwtBuilder.createJwt(), MIND).data?.let { t -> _meditationMainScreenStates.update { it.copy(tracks = t) } }
                sectionLoadingMap["tracks"] = false
            }
        }
    }

    fun toggleSessionLike(activityId: Int) {
        // A missing entry counts as not liked, so the first toggle for an id stores true. For
        // example: absent → true → false → true.
        previousSessionsLikedMap[activityId] = previousSessionsLikedMap[activityId] != true
    }

    /** Reloads the Mind activities the user played last. */
    suspend fun updateContinuePlayingSection() {
        // Uses the key "continuePlaying", separate from "tracks", so each section shows its own
        // loading state.
        sectionLoadingMap["continuePlaying"] = true
        // Only non-null data replaces the list; on failure the earlier continue-playing items
        // remain.
        activityRepo.getRecentlyPlayed(jwtBuilder.createJwt(), MIND).data?.let { c -> _meditationMainScreenStates.update { it.copy(continuePlaying = c) } }
        sectionLoadingMap["continuePlaying"] = false
    }

    /**
     * Fetches one activity by id for the player. The result arrives later through activityToPlay
     * or activityError.
     */
    fun loadActivity(activityId: String) {
        // Cleared at once, before the coroutine starts, so the screen drops an old error as soon
        // as a retry begins.
        _activityError.value = null
        viewModelScope.launch {
            val result = activityRepo.getActivity(jwtBuilder.createJwt(), activityId)
            // A null message falls back to fixed text, so a failure always yields a non-null
            // error.
            if (result.data != null) _activityToPlay.value = result.data else _activityError.value = result.message ?: "Could not load this activity"
        }
    }

    fun loadSeries(seriesId: String) {
        // Resets to an empty loading state before the request, so the items of a series opened
        // earlier are not shown in the meantime.
        _meditationDetailsUiState.value = MeditationDetailsUiState(isLoading = true)
        viewModelScope.launch {
            val result = activityRepo.getSeries(jwtBuilder.createJwt(), seriesId)
            // An error is recorded only when data is null. A non-null empty list counts as success
            // with no error.
            val error = if (result.data == null) result.message ?: "Could not load this series" else null
            // isLoading goes back to its default of false, and null data becomes an empty list.
            _meditationDetailsUiState.value = MeditationDetailsUiState(result.data.orEmpty(), error = error)
        }
    }

    /**
     * analyticsTriggered sits in the companion, so every instance of this ViewModel shares one
     * flag.
     */
    companion object {
        /** Whether the meditation main screen's visit was logged since the Mind tab was last shown. */
        var analyticsTriggered = false
        /**
         * The value sent to getActivities and getRecentlyPlayed for the Mind lists; SleepViewModel
         * sends its own constant the same way.
         */
        private const val MIND = "2"
    }
}
