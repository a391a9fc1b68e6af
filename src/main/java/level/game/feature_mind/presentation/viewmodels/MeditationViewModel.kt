package level.game.feature_mind.presentation.viewmodels

import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import level.game.feature_mind.presentation.states.MeditationDetailsUiState
import level.game.feature_mind.presentation.states.MeditationMainScreenState
import level.game.feature_mind.presentation.states.MeditationScreenEvents
import level.game.level_core.data.JwtBuilder
import level.game.level_core.domain.ActivityRepo
import level.game.level_core.domain.ActivityResponse
import level.game.level_core.networking.Status

/**
 * The Mind section: the meditation main screen's lists, the activity or series a player opens,
 * and which of the user's previous sessions they liked.
 */
@HiltViewModel
class MeditationViewModel @Inject constructor(
    private val activityRepo: ActivityRepo,
    private val jwtBuilder: JwtBuilder,
) : ViewModel() {

    private val _meditationMainScreenStates = MutableStateFlow(MeditationMainScreenState())
    val meditationMainScreenStates: StateFlow<MeditationMainScreenState> = _meditationMainScreenStates.asStateFlow()

    private val _activityToPlay = MutableStateFlow<ActivityResponse?>(null)

    /** The activity a player plays (for a series: its current item). */
    val activityToPlay: StateFlow<ActivityResponse?> = _activityToPlay.asStateFlow()

    private val _activityError = MutableStateFlow<String?>(null)
    val activityError: StateFlow<String?> = _activityError.asStateFlow()

    private val _meditationDetailsUiState = MutableStateFlow(MeditationDetailsUiState())
    val meditationDetailsUiState: StateFlow<MeditationDetailsUiState> = _meditationDetailsUiState.asStateFlow()

    /** Liked state of the sessions in "continue playing", by activity id. */
    val previousSessionsLikedMap: SnapshotStateMap<Int, Boolean> = mutableStateMapOf()

    /** Whether a section of the main screen ([SECTION_TRACKS], [SECTION_CONTINUE_PLAYING]) is loading. */
    val sectionLoadingMap: SnapshotStateMap<String, Boolean> = mutableStateMapOf()

    fun onEvent(event: MeditationScreenEvents) {
        when (event) {
            is MeditationScreenEvents.OnSeriesItemPlayed -> _activityToPlay.value = event.activity
            MeditationScreenEvents.LoadMainScreen -> loadMainScreen()
        }
    }

    fun toggleSessionLike(activityId: Int) {
        previousSessionsLikedMap[activityId] = !(previousSessionsLikedMap[activityId] ?: false)
    }

    /** Reloads "continue playing": the Mind activities the user played last. */
    suspend fun updateContinuePlayingSection() {
        sectionLoadingMap[SECTION_CONTINUE_PLAYING] = true
        val result = activityRepo.getRecentlyPlayed(jwtBuilder.createJwt(), MIND_CATEGORY)
        val items = result.data
        if (result.status == Status.SUCCESS && items != null) {
            _meditationMainScreenStates.update { it.copy(continuePlaying = items) }
        }
        sectionLoadingMap[SECTION_CONTINUE_PLAYING] = false
    }

    private fun loadMainScreen() {
        viewModelScope.launch {
            sectionLoadingMap[SECTION_TRACKS] = true
            val result = activityRepo.getActivities(jwtBuilder.createJwt(), MIND_CATEGORY)
            val items = result.data
            _meditationMainScreenStates.update {
                if (result.status == Status.SUCCESS && items != null) {
                    it.copy(tracks = items, error = null)
                } else {
                    it.copy(error = result.message ?: "Could not load meditations")
                }
            }
            sectionLoadingMap[SECTION_TRACKS] = false
        }
        viewModelScope.launch { updateContinuePlayingSection() }
    }

    /** Fetches the activity [activityId] into [activityToPlay] (or [activityError]). */
    fun loadActivity(activityId: String) {
        _activityError.value = null
        viewModelScope.launch {
            val result = activityRepo.getActivity(jwtBuilder.createJwt(), activityId)
            val activity = result.data
            if (result.status == Status.SUCCESS && activity != null) {
                _activityToPlay.value = activity
            } else {
                _activityError.value = result.message ?: "Could not load this activity"
            }
        }
    }

    /** Fetches the items of the series [seriesId] into [meditationDetailsUiState]. */
    fun loadSeries(seriesId: String) {
        _meditationDetailsUiState.value = MeditationDetailsUiState(seriesId = seriesId, isLoading = true)
        viewModelScope.launch {
            val result = activityRepo.getSeries(jwtBuilder.createJwt(), seriesId)
            val items = result.data
            _meditationDetailsUiState.value = if (result.status == Status.SUCCESS && items != null) {
                MeditationDetailsUiState(seriesId = seriesId, seriesData = items)
            } else {
                MeditationDetailsUiState(seriesId = seriesId, error = result.message ?: "Could not load this series")
            }
        }
    }

    companion object {
        /** Whether the meditation main screen's visit was logged since the Mind tab was last shown. */
        var analyticsTriggered: Boolean = false

        const val SECTION_TRACKS = "tracks"
        const val SECTION_CONTINUE_PLAYING = "continuePlaying"
        private const val MIND_CATEGORY = "2"
    }
}
