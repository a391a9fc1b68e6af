/*
 * Holds and drives the state of a performance screen: user profile fields, streak and XP
 * leaderboards, a calendar month, profile analytics, offers and league standing. Every screen
 * action arrives through onEvent. Each event either changes the single MutableStateFlow at once,
 * or starts a coroutine in viewModelScope that builds a token, calls a repository and copies the
 * result into the state with update. Both leaderboards are cached as pairs, and
 * userLeaderboardData is the list picked from them by leaderboardType and leaderboardTab. League
 * results are compared with values kept in DataPreferencesManager, and those saved values are then
 * overwritten so the next load compares against this one.
 */
package level.game.feature_performance.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import level.game.feature_performance.domain.PerformanceRepository
import level.game.feature_performance.events.PerformanceEvents
import level.game.feature_performance.events.PerformanceState
import level.game.level_core.data.DataPreferencesManager
import level.game.level_core.data.EventHelper
import level.game.level_core.data.JwtBuilder
import level.game.level_core.data.StreakFreezeRequest
import level.game.level_core.data.StreakLeaderBoardData
import level.game.level_core.data.UserDataRepository
import level.game.level_core.domain.UserOffersRepo
import level.game.level_core.domain.UserProfileRepo
import level.game.level_core.domain.UserStreakRepo
import level.game.level_core.extensions.getDateAsYouWant
import level.game.level_core.networking.Status

/**
 * Hilt builds this view model with its repositories and helpers. jwtBuilder, userStreakRepo,
 * userDataRepository and the mutable state are internal rather than private, so code in the same
 * module that is handed this view model, as loadUserData is below, can use them directly.
 */
@HiltViewModel
class PerformanceViewModel @Inject constructor(
    private val dataPreferencesManager: DataPreferencesManager,
    internal val jwtBuilder: JwtBuilder,
    internal val userStreakRepo: UserStreakRepo,
    internal val userDataRepository: UserDataRepository,
    private val userOffersRepo: UserOffersRepo,
    private val userProfileRepo: UserProfileRepo,
    private val eventHelper: EventHelper,
    private val performanceRepository: PerformanceRepository
) : ViewModel() {
    /**
     * The one state holder for the screen. Every branch below writes through update or
     * compareAndSet, and the read-only view on the next line is what the screen collects. Because
     * it is internal, other code in the module can write it as well.
     */
    internal val _performanceState = MutableStateFlow(PerformanceState())
    val performanceState = _performanceState.asStateFlow()

    init {
        // These two flags are assigned on the current state object in place rather than through
        // copy, so no new value is emitted for them. They only reach collectors once a later
        // update copies that object.
        _performanceState.value.streakFreezeToolTipShown =
            dataPreferencesManager.streakFreezeToolTipShown
        _performanceState.value.leagueIntroShown = dataPreferencesManager.isLeagueIntroShown
        // The user fields arrive asynchronously, so until the first user value is read they keep
        // PerformanceState's defaults.
        viewModelScope.launch {

            // Only the first emission of the user flow is taken, so this block does not follow
            // later changes to the user. Missing values fall back to a single space for the name,
            // an empty avatar and id, level "1" and XP "0".
            val user = userDataRepository.getData().first()
            _performanceState.update {
                it.copy(
                    userName = user.name ?: " ",
                    userAvatarUrl = user.image_url ?: "",
                    userLevel = user.level ?: "1",
                    userXp = user.xpoints ?: "0",
                    userId = user.uuid ?: ""
                )
            }
        }
    }

    /**
     * Dispatches every screen event. Branches that only touch state finish before returning.
     * Network branches launch a coroutine and return at once, so their state changes land later,
     * and the caller learns of completion only through the callbacks some events carry
     * (reloadStreakData, success).
     */
    fun onEvent(events: PerformanceEvents) {
        when (events) {
            is PerformanceEvents.LeaderboardTabChange -> {
                // Analytics logs the leaderboard type that was active before this event, since
                // leaderboardType is read here before any update. Position 0 is logged as Weekly
                // and any other position as Monthly.
                if (events.tabPosition == 0) {
                    eventHelper.buttonClickedEvent(
                        "Weekly",
                        "Insight",
                        _performanceState.value.leaderboardType
                    )
                } else {
                    eventHelper.buttonClickedEvent(
                        "Monthly",
                        "Insight",
                        _performanceState.value.leaderboardType
                    )
                }

                // Picks a cached list without fetching. Type "XP" uses the XP pair, and any other
                // type uses the streak pair. If the chosen pair has not been loaded yet, the tab
                // shows an empty list until a load event fills it.
                val newLeaderboardData =
                    if (_performanceState.value.leaderboardType == "XP") {
                        if (events.tabPosition == 0) {
                            _performanceState.value.xpLeaderBoard.first
                        } else {
                            _performanceState.value.xpLeaderBoard.second
                        }
                    } else {
                        if (events.tabPosition == 0) {
                            _performanceState.value.streakLeaderboard.first
                        } else {
                            _performanceState.value.streakLeaderboard.second
                        }
                    }
                _performanceState.update {
                    it.copy(
                        leaderboardTab = events.tabPosition,
                        userLeaderboardData = newLeaderboardData
                    )
                }
            }

            is PerformanceEvents.TabSelected -> {
                // fromTab separates a tab tap from the leaderboard button, and only the logged
                // label differs between them. Both paths end by setting selectedTab to the given
                // position.
                if (events.fromTab) {
                    eventHelper.buttonClickedEvent(
                        if (events.tabPosition == 0) "Leagues" else "My Activity",
                        "Insight"
                    )
                } else {
                    eventHelper.buttonClickedEvent("View Leaderboard", "Insight")
                }
                _performanceState.update {
                    it.copy(selectedTab = events.tabPosition)
                }
            }

            // Fetches the streak leaderboards without touching showLoading. The response is read
            // as a list: element 0 holds the daily list and the user's own figures, and element 1
            // holds the all-time list. A null body gives empty lists and zeros.
            PerformanceEvents.LoadStreakLeaderboard -> {

                viewModelScope.launch {
                    // Each request builds a fresh token. An empty claim map is passed here, while
                    // AppraiseClicked puts the target user into the claims.
                    val jwt = jwtBuilder.createJwt(mapOf())
                    val response = userStreakRepo.getStreakLeaderBoardDaily(jwt)

                    // Any status other than SUCCESS leaves the state as it was, with no error
                    // shown.
                    when (response.status) {
                        Status.SUCCESS -> {
                            val userDailyList =
                                response.data?.get(0)?.streakLeaderboard ?: emptyList()
                            val userOverAllList =
                                response.data?.get(1)?.allTimeData?.streakLeaderboard ?: emptyList()
                            val currentStreak = response.data?.get(0)?.currentStreak ?: 0
                            val userStreak = response.data?.get(0)?.currentHighestStreak ?: 0
                            // In both cached pairs of this class, first is shown on tab 0 and
                            // second on any other tab. Here first is the daily list and second the
                            // all-time list.
                            val streakLeaderboard = Pair(userDailyList, userOverAllList)
                            val currentRank = response.data?.get(0)?.currentRank ?: 0
                            val currentStreakRank =
                                response.data?.get(0)?.currentHighestStreakRank ?: 0
                            _performanceState.update {
                                it.copy(
                                    currentStreak = currentStreak,
                                    userHighestStreak = userStreak,
                                    streakLeaderboard = streakLeaderboard,
                                    currentRank = currentRank,
                                    currentHighestStreakRank = currentStreakRank,
                                    currentHighestStreakItems = userOverAllList,
                                    denSet = "My Current Streak",
                                )
                            }
                            // A separate update so it reads the streak pair just written above.
                            // Tab 0 takes the daily list and any other tab takes the all-time
                            // list. With XP chosen the XP rows stay.
                            _performanceState.update {
                                it.copy(
                                    userLeaderboardData = if (it.leaderboardType == "XP") it.userLeaderboardData else if (it.leaderboardTab == 0) _performanceState.value.streakLeaderboard.first else _performanceState.value.streakLeaderboard.second
                                )
                            }
                        }

                        else -> {
                        }
                    }
                }
            }

            PerformanceEvents.LoadXPLeaderboard -> {
                viewModelScope.launch {
                    // The XP pair is served from cache only when both lists are non-empty, and
                    // then no request is sent. If either list is empty, both are fetched again.
                    // For example, with 10 weekly rows and 0 monthly rows the call goes out.
                    if (_performanceState.value.xpLeaderBoard.first.isNotEmpty() && _performanceState.value.xpLeaderBoard.second.isNotEmpty()) {
                        _performanceState.update {
                            it.copy(
                                showLoading = false,
                                userLeaderboardData = if (it.leaderboardTab == 0) _performanceState.value.xpLeaderBoard.first else _performanceState.value.xpLeaderBoard.second
                            )
                        }
                        return@launch
                    }

                    val jwt = jwtBuilder.createJwt(mapOf())
                    val response =
                        userStreakRepo.getXpLeaderboardDailyMonthly(jwt)

                    when (response.status) {
                        Status.SUCCESS -> {
                            // XP rows are mapped into the streak row type so the same list UI can
                            // show them. The week's XP fills both streak and highestStreak, a null
                            // avatar becomes empty and a null level becomes "1".
                            val weeklyList = response.data?.weeklyLeaderBoardData?.map { data ->
                                StreakLeaderBoardData(
                                    name = data.name,
                                    uuid = data.uuid,
                                    image_url = data.imageUrl ?: "",
                                    streak = data.xpThisWeek,
                                    level = data.level ?: "1",
                                    highestStreak = data.xpThisWeek,
                                    rank = data.rank,
                                )
                            } ?: emptyList()

                            // Same mapping for the month, with xpThisMonth in both streak fields.
                            // Here level is passed through without a fallback.
                            val monthlyList = response.data?.monthlyLeaderboard?.map { data ->
                                StreakLeaderBoardData(
                                    name = data.name,
                                    uuid = data.uuid,
                                    image_url = data.imageUrl ?: "",
                                    streak = data.xpThisMonth,
                                    level = data.level,
                                    highestStreak = data.xpThisMonth,
                                    rank = data.rank,
                                )
                            } ?: emptyList()

                            // The update lambda suspends on the user flow's first value to find
                            // the user's monthly row by uuid, and no match gives 0. Because update
                            // is inline, the suspend call is allowed, and the lambda runs again if
                            // the state changed before its compareAndSet succeeded.
                            _performanceState.update {
                                it.copy(
                                    showLoading = false,
                                    userHighestStreak =
                                    response.data?.monthlyLeaderboard?.find { item -> item.uuid == userDataRepository.getData().first().uuid }?.userHighestStreak
                                        ?: 0,
                                    xpLeaderBoard = Pair(weeklyList, monthlyList),
                                )
                            }
                        }

                        else -> {
                            _performanceState.update {
                                it.copy(showLoading = false)
                            }
                        }
                    }
                    // Runs after both outcomes, so on failure userLeaderboardData shows whatever XP
                    // pair was already cached.
                    _performanceState.update {
                        it.copy(
                            userLeaderboardData = if (it.leaderboardTab == 0) _performanceState.value.xpLeaderBoard.first else _performanceState.value.xpLeaderBoard.second
                        )
                    }
                }
            }

            is PerformanceEvents.CalendarMonthChanged -> {
                // Stores the month and the dates to mark exactly as the event supplies them. No
                // data is fetched.
                _performanceState.update {
                    it.copy(
                        currentMonth = events.month,
                        markedDates = events.selectedDates
                    )
                }
            }

            // On success the analytics body is stored as returned, even when it is null. Any other
            // status keeps the previous value.
            PerformanceEvents.LoadProfileAnalytics -> {
                viewModelScope.launch {
                    val jwt = jwtBuilder.createJwt(mapOf())
                    val response = userProfileRepo.getProfileAnalytics(jwt)

                    when (response.status) {
                        Status.SUCCESS -> {
                            _performanceState.update {
                                it.copy(
                                    profileAnalyticsResponse = response.data
                                )
                            }
                        }

                        else -> {
                        }
                    }
                }
            }

            // Offers are replaced by the nested result list only on success with a non-null body.
            // Otherwise the old offers stay.
            PerformanceEvents.LoadOffers -> {
                viewModelScope.launch {
                    val jwt = jwtBuilder.createJwt(mapOf())
                    val response = userOffersRepo.getOffers(jwt)

                    when (response.status) {
                        Status.SUCCESS -> {
                            response.data?.let { offerResponse ->
                                _performanceState.update {
                                    it.copy(
                                        offers = offerResponse.data.result
                                    )
                                }
                            }
                        }

                        else -> {
                        }
                    }
                }
            }

            PerformanceEvents.ResetState -> {
                _performanceState.update {
                    // Replaces the whole state with defaults, including both cached leaderboard
                    // pairs, so the next leaderboard load goes to the network. The two preference
                    // flags copied in init are not read again here.
                    PerformanceState()
                }
            }

            is PerformanceEvents.LoadData -> {
                // The work is handed to loadUserData together with this view model. The inner
                // launch is a child of the outer one, so both end with viewModelScope.
                viewModelScope.launch {
                    launch {
                        loadUserData(this@PerformanceViewModel)
                    }
                }
            }

            is PerformanceEvents.FreezeStreak -> {
                eventHelper.buttonClickedEvent("Streak Freeze", "Insight")
                // showLoading is raised before the date is converted, so every exit below lowers
                // it again: a failed conversion, a successful freeze and a failed freeze.
                _performanceState.update { it.copy(showLoading = true) }

                // Reformats the chosen day from the ISO-8601 pattern with a literal Z into a
                // day/month/year string. A null result means the date could not be converted.
                val dateAsYouWant = getDateAsYouWant(
                    events.dateToFreeze,
                    "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                    "dd/MM/yyyy"
                )
                viewModelScope.launch {
                    val jwt = jwtBuilder.createJwt(mapOf())
                    val streakFreezeRequest = StreakFreezeRequest(
                        dates = listOf(dateAsYouWant ?: return@launch _performanceState.update { it.copy(showLoading = false) })
                    )
                    val freezeResponse =
                        userStreakRepo.freezeStreak(jwt, streakFreezeRequest)

                    when (freezeResponse.status) {
                        Status.SUCCESS -> {
                            _performanceState.update { it.copy(showLoading = false) }
                            // The caller's reload callback runs only after a successful freeze, on
                            // the coroutine, after the loading flag is cleared.
                            events.reloadStreakData.invoke()
                        }

                        else -> {
                            _performanceState.update { it.copy(showLoading = false) }
                        }
                    }
                }
            }

            is PerformanceEvents.LeaderboardTypeChange -> {
                // The new type is written and loading is shown before any cache check, so the
                // later branches read the new type from state.
                _performanceState.update {
                    it.copy(showLoading = true, leaderboardType = events.leaderboardType)
                }
                // Only the exact string "XP" selects the XP path. Any other value is handled as
                // the streak leaderboard.
                if (events.leaderboardType == "XP") {
                    eventHelper.buttonClickedEvent("XP Leaderboard", "Insight")
                    viewModelScope.launch {
                        // Same cache rule as LoadXPLeaderboard: both XP lists must be non-empty to
                        // skip the request. The click above is logged whether or not the cache is
                        // used.
                        if (_performanceState.value.xpLeaderBoard.first.isNotEmpty() && _performanceState.value.xpLeaderBoard.second.isNotEmpty()) {
                            _performanceState.update {
                                it.copy(
                                    showLoading = false,
                                    userLeaderboardData = if (it.leaderboardTab == 0) _performanceState.value.xpLeaderBoard.first else _performanceState.value.xpLeaderBoard.second
                                )
                            }
                            return@launch
                        }

                        val jwt = jwtBuilder.createJwt(mapOf())
                        val response =
                            userStreakRepo.getXpLeaderboardDailyMonthly(jwt)

                        when (response.status) {
                            Status.SUCCESS -> {
                                val weeklyList =
                                    response.data?.weeklyLeaderBoardData?.map { data ->
                                        StreakLeaderBoardData(
                                            name = data.name,
                                            uuid = data.uuid,
                                            image_url = data.imageUrl ?: "",
                                            streak = data.xpThisWeek,
                                            level = data.level,
                                            highestStreak = data.xpThisWeek,
                                            rank = data.rank,
                                        )
                                    } ?: emptyList()

                                val monthlyList = response.data?.monthlyLeaderboard?.map { data ->
                                    StreakLeaderBoardData(
                                        name = data.name,
                                        uuid = data.uuid,
                                        image_url = data.imageUrl ?: "",
                                        streak = data.xpThisMonth,
                                        level = data.level,
                                        highestStreak = data.xpThisMonth,
                                        rank = data.rank,
                                    )
                                } ?: emptyList()

                                _performanceState.update {
                                    it.copy(
                                        showLoading = false,
                                        xpLeaderBoard = Pair(weeklyList, monthlyList),
                                    )
                                }
                            }

                            else -> {
                                _performanceState.update {
                                    it.copy(showLoading = false)
                                }
                            }
                        }
                        // Runs after success and failure alike. On failure it shows whatever XP
                        // pair is cached, which may be empty.
                        _performanceState.update {
                            it.copy(
                                userLeaderboardData = if (it.leaderboardTab == 0) _performanceState.value.xpLeaderBoard.first else _performanceState.value.xpLeaderBoard.second
                            )
                        }
                    }

                } else {
                    // A streak cache hit returns from onEvent itself, since no coroutine has been
                    // started on this path.
                    if (_performanceState.value.streakLeaderboard.first.isNotEmpty() && _performanceState.value.streakLeaderboard.second.isNotEmpty()) {
                        _performanceState.update {
                            it.copy(
                                showLoading = false,
                                userLeaderboardData = if (it.leaderboardTab == 0) _performanceState.value.streakLeaderboard.first else _performanceState.value.streakLeaderboard.second
                            )
                        }
                        return@onEvent
                    } else {
                        // Unlike the XP path, this click is logged only when the streak lists are
                        // fetched, not when they are served from cache.
                        eventHelper.buttonClickedEvent("Streak Leaderboard", "Insight")
                        viewModelScope.launch {
                            val jwt = jwtBuilder.createJwt(mapOf())
                            val response = userStreakRepo.getStreakLeaderBoardDaily(jwt)

                            when (response.status) {
                                Status.SUCCESS -> {
                                    val userDailyList =
                                        response.data?.get(0)?.streakLeaderboard ?: emptyList()
                                    val userOverAllList =
                                        response.data?.get(1)?.allTimeData?.streakLeaderboard
                                            ?: emptyList()
                                    val currentStreak = response.data?.get(0)?.currentStreak ?: 0
                                    val userStreak = response.data?.get(0)?.currentHighestStreak ?: 0
                                    val streakLeaderboard = Pair(userDailyList, userOverAllList)
                                    val currentRank = response.data?.get(0)?.currentRank ?: 0
                                    val currentStreakRank =
                                        response.data?.get(0)?.currentHighestStreakRank ?: 0
                                    _performanceState.update {
                                        it.copy(
                                            currentStreak = currentStreak,
                                            userHighestStreak = userStreak,
                                            streakLeaderboard = streakLeaderboard,
                                            currentRank = currentRank,
                                            currentHighestStreakRank = currentStreakRank,
                                            currentHighestStreakItems = userOverAllList,
                                            denSet = "My Current Streak",
                                        )
                                    }
                                    // A separate update that reads the streak pair just written,
                                    // picks the list for the current tab and clears the spinner.
                                    // The first update stores the response's own figures.
                                    _performanceState.update {
                                        it.copy(
                                            showLoading = false,
                                            userLeaderboardData = if (it.leaderboardTab == 0) _performanceState.value.streakLeaderboard.first else _performanceState.value.streakLeaderboard.second
                                        )
                                    }
                                }

                                else -> {
                                    _performanceState.update {
                                        it.copy(showLoading = false)
                                    }
                                }
                            }

                            // Recomputes the user's figures from the fetched lists by uuid. This
                            // replaces the response-level values written above, switches denSet
                            // and resets the tab to 0, showing that tab's list. It runs again for every
                            // emission of the user data flow.
                            userDataRepository.getData().collect { user ->
                                _performanceState.update {
                                    // The uuid lookups read the streak pair from the live state
                                    // rather than from the lambda argument, and a user missing
                                    // from a list gets 0 for that figure. userLeaderboardData is
                                    // chosen using the tab held before this copy: tab 0 keeps the
                                    // current rows, and any other tab takes the first list of the
                                    // active type, matching the reset to tab 0.
                                    // shouldReloadLeagueData is cleared as well.
                                    it.copy(
                                        showLoading = false,
                                        denSet = "Streak Leaderboard",
                                        currentStreak = _performanceState.value.streakLeaderboard.first.find { item -> item.uuid == user.uuid }?.streak
                                            ?: 0,
                                        currentRank = _performanceState.value.streakLeaderboard.first.find { item -> item.uuid == user.uuid }?.rank
                                            ?: 0,
                                        currentHighestStreakRank = _performanceState.value.streakLeaderboard.second.find { item -> item.uuid == user.uuid }?.rank
                                            ?: 0,
                                        userHighestStreak = _performanceState.value.streakLeaderboard.second.find { item -> item.uuid == user.uuid }?.highestStreak
                                            ?: 0,
                                        leaderboardTab = 0,
                                        userLeaderboardData = if (it.leaderboardTab == 0) it.userLeaderboardData else if (it.leaderboardType == "XP") it.xpLeaderBoard.first else it.streakLeaderboard.first,
                                        shouldReloadLeagueData = false

                                    )
                                }
                            }

                        }
                    }
                }
            }

            // Fetches the league and decides which dialogs to show by comparing it with the tier,
            // status and rank saved on the previous load. After a successful state write, those
            // saved values are replaced with this response's values.
            PerformanceEvents.LoadLeagueData -> {
                _performanceState.update { it.copy(showLoading = true) }
                viewModelScope.launch {
                    val jwt = jwtBuilder.createJwt(mapOf())
                    val leagueResponse = performanceRepository.getLeagueData(jwt)

                    val prevLeagueTier: Int
                    val currentRank: Int
                    val status: String

                    when (leagueResponse.status) {
                        Status.SUCCESS -> {
                            // prevLeagueTier is the change in tier since the last saved tier, not
                            // a tier itself. For example, a saved tier of 2 and a response tier of
                            // 3 give 1, a move up; 3 to 2 gives -1; the same tier gives 0.
                            prevLeagueTier =
                                (leagueResponse.data?.leagueTier ?: 0) - dataPreferencesManager.lastLeagueTier
                            // A missing rank counts as 1.
                            currentRank = leagueResponse.data?.currentRank ?: 1
                            val demoteCount = leagueResponse.data?.demotionCount ?: 0
                            // The status comes from comparing the rank with the zone sizes. For
                            // example, with promotionCount 3, 20 entries in data and demotionCount
                            // 5, ranks 1 to 3 are Promotion, 16 to 20 are Demotion and 4 to 15 are
                            // Safe. The promotion test runs first, so a rank inside both zones
                            // counts as Promotion.
                            status = if (currentRank <= leagueResponse.data?.promotionCount ?: 0) {
                                "Promotion"
                            } else if (currentRank > (leagueResponse.data?.data?.size ?: 0) - demoteCount) {
                                "Demotion"

                            } else {
                                "Safe"
                            }
                        }

                        else -> {
                            // A failed load only clears the spinner and returns, so the saved
                            // preferences and the league data in state stay as they were.
                            _performanceState.update {
                                it.copy(showLoading = false)
                            }
                            return@launch
                        }
                    }

                    // Retries until the new state is set without a concurrent change in between
                    while (true) {
                        // Everything in this pass is rebuilt from this snapshot, including a fresh
                        // read of the preferences and the user flow, so a retry never mixes old
                        // and new values.
                        val performanceState = _performanceState.value
                        val lastShownLeagueTier = dataPreferencesManager.lastLeagueTier
                        val leagueData = leagueResponse.data
                        // A missing league or id 0 means the user is outside any league, and the
                        // out-of-league dialog flag is raised.
                        val showOutOfLeague = (leagueData?.id ?: 0) == 0

                        // The league dialog is shown in three cases: the tier changed, the status
                        // has just become Demotion compared with the saved one, or the user is in
                        // league id 1 after being saved as out of league. For example, a saved
                        // Safe followed by a new Demotion shows it, but Demotion twice in a row
                        // does not.
                        val shouldShowLeagueDialog =
                            if (prevLeagueTier != 0) {
                                true
                            } else if (status == "Demotion" && dataPreferencesManager.lastLeagueStatus != status) {
                                true
                            } else {
                                leagueData?.id == 1 && dataPreferencesManager.isOutOfLeague
                            }
                        // Both ranks are the values saved on the previous successful load. They
                        // are read before being overwritten below, so the screen gets the old rank
                        // and the last saved change.
                        val lastLeagueRank = dataPreferencesManager.lastLeagueRank
                        val currentLastLeagueRank = dataPreferencesManager.lastShownLeagueRank
                        // Same test as the last dialog case, kept as its own flag for the screen.
                        val didUserJustGotOutOfDivision =
                            leagueData?.id == 1 && dataPreferencesManager.isOutOfLeague



                        // The name comes from the user flow's first value. A null name becomes
                        // empty here, while init uses a single space.
                        val user = userDataRepository.getData().first()
                        val newState = performanceState.copy(
                            showLoading = false,
                            userName = user.name ?: "",
                            leagueData = leagueData,
                            showOutOfLeagueDialog = showOutOfLeague,
                            shouldShowLeagueDialog = shouldShowLeagueDialog,
                            prevLeagueTier = prevLeagueTier,
                            lastLeagueRank = lastLeagueRank,
                            didUserJustGotOutOfDivision = didUserJustGotOutOfDivision,
                            lastShownLeagueRank = currentLastLeagueRank,
                            lastThenShownLeagueTier = lastShownLeagueTier
                            )


                        // Only the pass whose compareAndSet wins writes preferences and sends
                        // analytics, so these side effects happen once per successful load.
                        val success = _performanceState.compareAndSet(performanceState, newState)
                        if (success) {
                            // The saved tier advances only for a positive tier. A zero or missing
                            // tier keeps the old one as the base for the next prevLeagueTier.
                            if (leagueData?.leagueTier != null) {
                                if (leagueData.leagueTier > 0) {
                                    dataPreferencesManager.lastLeagueTier =
                                        leagueData.leagueTier
                                }
                            }

                            dataPreferencesManager.lastLeagueStatus = status
                            // The rank change is saved only when a previous rank exists and
                            // differs from the new one. For example, a saved rank of 8 and a new
                            // rank of 5 store -3, while a saved 0 stores nothing.
                            if (currentRank != dataPreferencesManager.lastLeagueRank && dataPreferencesManager.lastLeagueRank != 0) {
                                dataPreferencesManager.lastShownLeagueRank =
                                    currentRank - dataPreferencesManager.lastLeagueRank
                            }

                            dataPreferencesManager.lastLeagueRank = currentRank
                            // The user is saved as out of league only for id 0, and a missing
                            // league saves false, even though the dialog flag above treats a
                            // missing league as out of league.
                            dataPreferencesManager.isOutOfLeague =
                                leagueData?.id == 0

                            // Finds the user's own row using the userId filled in by init. The
                            // row's lastTier, or 0, is sent as Last League Tier together with the
                            // current tier and rank.
                            val demotionType = leagueData?.data?.find { it.userId == _performanceState.value.userId }?.lastTier ?: 0

                            eventHelper.updateUserDetails(
                                mapOf(
                                    "Last League Tier" to demotionType,
                                    "League Tier" to (leagueData?.leagueTier ?: 0),
                                    "League Rank" to (leagueData?.currentRank ?: 0)
                                )
                            )

                            break
                        }

                    }
                }
            }

            is PerformanceEvents.AppraiseClicked -> {
                viewModelScope.launch {
                    // The target user goes into the token claims as given_to. This request carries
                    // no other argument.
                    val jwt = jwtBuilder.createJwt(mapOf("given_to" to events.userId))
                    val appraiseResponse = performanceRepository.appreciateUser(jwt)

                    when (appraiseResponse.status) {
                        Status.SUCCESS -> {
                            // The state changes only after the server accepts the request:
                            // isApplauded is flipped on the matching row and applause moves by
                            // one. For example, a row with applause 4 and isApplauded false
                            // becomes 5 and true, and the next accepted call gives 4 and false.
                            _performanceState.update {
                                it.copy(
                                    leagueData =
                                    it.leagueData?.copy(
                                        data = it.leagueData.data?.map { data ->
                                            if (data.userId == events.userId) {
                                                data.copy(
                                                    isApplauded = !data.isApplauded,
                                                    applause = if (data.isApplauded) {
                                                        data.applause - 1
                                                    } else {
                                                        data.applause + 1
                                                    }
                                                )
                                            } else {
                                                data
                                            }
                                        }
                                    )
                                )
                            }
                            // success is invoked only when the row ends up applauded, so removing
                            // applause gives no callback. A missing row counts as not applauded.
                            val applaudeClicked = _performanceState.value.leagueData?.data?.find { it.userId == events.userId }?.isApplauded ?: false
                            if (applaudeClicked) {
                                events.success.invoke()
                            }

                        }

                        else -> {
                        }
                    }
                }
            }

            is PerformanceEvents.ShouldShowLeagueDialog -> {
                // Sets the league dialog flag straight from the event, without touching
                // preferences.
                _performanceState.update {
                    it.copy(shouldShowLeagueDialog = events.showLeagueDialog)
                }
            }

            // The flag goes to both state and preferences, so init reads it as shown the next time
            // this view model is created.
            PerformanceEvents.LeagueIntroSeen -> {
                _performanceState.update {
                    it.copy(leagueIntroShown = true)
                }
                dataPreferencesManager.isLeagueIntroShown = true
            }
        }
    }

    /**
     * Writes the preference first and then the state, so the streak freeze sheet counts as seen
     * both for the current screen and the next time init runs.
     */
    fun streakFreezeInfoSheetShown() {
        dataPreferencesManager.streakFreezeToolTipShown = true
        _performanceState.update {
            it.copy(
                streakFreezeToolTipShown = true
            )
        }
    }
}
