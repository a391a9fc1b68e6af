/*
 * Loads today's tasks and IAP banner cards from TodayRepo and recommended activities from
 * ActivityRepo into state flows the UI collects. Loading starts at construction and can be
 * repeated, and one JWT serves both requests. Two derived task flows stay empty until the UI
 * switches them on with their setters: one shows the tasks as they are, and the other shows every
 * task as not completed. resetStates clears all data and turns both switches off again.
 */
package level.game.feature_today.presentation.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import level.game.feature_iap.data.IapBannerState
import level.game.feature_today.data.TodayRepo
import level.game.feature_today.data.TodayTask
import level.game.level_core.data.JwtBuilder
import level.game.level_core.domain.ActivityRepo
import level.game.level_core.domain.ActivityResponse

/** Today's tasks, done count and IAP cards from the backend, and the recommended activities. */
@HiltViewModel
class TodayViewModel @Inject constructor(
    private val todayRepo: TodayRepo,
    private val activityRepo: ActivityRepo,
    private val jwtBuilder: JwtBuilder,
) : ViewModel() {
    private val _tasks = MutableStateFlow<List<TodayTask>>(emptyList())
    val tasks = _tasks.asStateFlow()
    private val _completedCount = MutableStateFlow(0)
    val completedCount = _completedCount.asStateFlow()
    private val _iapBanners = MutableStateFlow<List<IapBannerState>>(emptyList())
    val iapBanners = _iapBanners.asStateFlow()
    private val _recommendations = MutableStateFlow<List<ActivityResponse>>(emptyList())
    val recommendations = _recommendations.asStateFlow()
    private val originalRequested = MutableStateFlow(false)
    private val placeholderRequested = MutableStateFlow(false)

    /**
     * Emits an empty list until setOriginalTasksList is called, then re-emits on each change of
     * _tasks; it is a cold Flow, not a StateFlow.
     */
    val originalTasksList = combine(_tasks, originalRequested) { tasks, on -> if (on) tasks else emptyList() }

    /**
     * Example: tasks [done, open] become [open, open]; the real done count stays in
     * completedCount.
     */
    val placeholderTaskList = combine(_tasks, placeholderRequested) { tasks, on ->
        if (on) tasks.map { it.copy(isCompleted = false) } else emptyList()
    }

    init {
        getTodaysTaskList()
    }

    fun setOriginalTasksList() {
        originalRequested.value = true
    }

    fun setPlaceholderTaskList() {
        placeholderRequested.value = true
    }

    fun getTodaysTaskList() {
        viewModelScope.launch {
            // The token is built once and reused for both requests below.
            val jwt = jwtBuilder.createJwt()
            // When data is null, the previous tasks, count and banners stay as they were.
            todayRepo.getToday(jwt).data?.let { today ->
                _tasks.value = today.tasks.orEmpty()
                // Counted from the new list; for example, 2 completed out of 5 gives 2.
                _completedCount.value = _tasks.value.count { it.isCompleted }
                _iapBanners.value = today.iaps.orEmpty()
            }
            // Runs after the today request whether or not that request returned data; null data
            // keeps the old recommendations.
            activityRepo.getActivities(jwt).data?.let { _recommendations.value = it }
        }
    }

    /**
     * Refetches the whole today answer rather than recounting the local list.
     */
    fun updateToCompletedTaskCount() = getTodaysTaskList()

    fun resetStates() {
        _tasks.value = emptyList()
        _completedCount.value = 0
        _iapBanners.value = emptyList()
        _recommendations.value = emptyList()
        originalRequested.value = false
        placeholderRequested.value = false
    }
}
