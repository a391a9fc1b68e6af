package level.game.feature_today.presentation.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import level.game.feature_iap.data.IapBannerState
import level.game.feature_today.data.TodayRepo
import level.game.feature_today.data.TodayTask
import level.game.level_core.data.JwtBuilder
import level.game.level_core.domain.ActivityRepo
import level.game.level_core.domain.ActivityResponse
import level.game.level_core.networking.Status

/**
 * Today's state: the task list and completed count from the backend, the IAP cards, and the
 * recommended activities. The original and placeholder lists stay empty until their setters ask
 * for them; the placeholder list shows the same tasks with none done.
 */
@HiltViewModel
class TodayViewModel @Inject constructor(
    private val todayRepo: TodayRepo,
    private val activityRepo: ActivityRepo,
    private val jwtBuilder: JwtBuilder,
) : ViewModel() {
    private val _tasks = MutableStateFlow<List<TodayTask>>(emptyList())
    val tasks: StateFlow<List<TodayTask>> = _tasks.asStateFlow()

    private val _completedCount = MutableStateFlow(0)
    val completedCount: StateFlow<Int> = _completedCount.asStateFlow()

    private val _iapBanners = MutableStateFlow<List<IapBannerState>>(emptyList())
    val iapBanners: StateFlow<List<IapBannerState>> = _iapBanners.asStateFlow()

    private val _recommendations = MutableStateFlow<List<ActivityResponse>>(emptyList())
    val recommendations: StateFlow<List<ActivityResponse>> = _recommendations.asStateFlow()

    private val originalRequested = MutableStateFlow(false)
    private val placeholderRequested = MutableStateFlow(false)

    val originalTasksList: Flow<List<TodayTask>> =
        combine(_tasks, originalRequested) { tasks, requested -> if (requested) tasks else emptyList() }

    val placeholderTaskList: Flow<List<TodayTask>> =
        combine(_tasks, placeholderRequested) { tasks, requested ->
            if (requested) tasks.map { it.copy(isCompleted = false) } else emptyList()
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

    /** Loads today's tasks, count and IAP cards, and the recommended activities. */
    fun getTodaysTaskList() {
        viewModelScope.launch {
            val jwt = jwtBuilder.createJwt()
            val today = todayRepo.getToday(jwt)
            if (today.status == Status.SUCCESS) {
                val data = today.data
                _tasks.value = data?.tasks.orEmpty()
                _completedCount.value = data?.completedCount ?: 0
                _iapBanners.value = data?.iaps.orEmpty()
            }
            val activities = activityRepo.getActivities(jwt)
            if (activities.status == Status.SUCCESS) {
                _recommendations.value = activities.data.orEmpty()
            }
        }
    }

    /** Reloads the number of today's tasks already done. */
    fun updateToCompletedTaskCount() {
        viewModelScope.launch {
            val today = todayRepo.getToday(jwtBuilder.createJwt())
            if (today.status == Status.SUCCESS) {
                _completedCount.value = today.data?.completedCount ?: 0
            }
        }
    }

    fun resetStates() {
        _tasks.value = emptyList()
        _completedCount.value = 0
        _iapBanners.value = emptyList()
        _recommendations.value = emptyList()
        originalRequested.value = false
        placeholderRequested.value = false
    }
}
