package level.game.level_core.data

import android.content.Context
import android.content.SharedPreferences
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/** The app's small stored settings, kept in the "level_prefs" SharedPreferences file. */
@Singleton
class DataPreferencesManager @Inject constructor(@ApplicationContext context: Context) {

    private val prefs: SharedPreferences =
        context.getSharedPreferences("level_prefs", Context.MODE_PRIVATE)

    var streakFreezeToolTipShown: Boolean
        get() = prefs.getBoolean("streak_freeze_tool_tip_shown", false)
        set(value) = prefs.edit().putBoolean("streak_freeze_tool_tip_shown", value).apply()

    var isLeagueIntroShown: Boolean
        get() = prefs.getBoolean("league_intro_shown", false)
        set(value) = prefs.edit().putBoolean("league_intro_shown", value).apply()

    var lastLeagueTier: Int
        get() = prefs.getInt("last_league_tier", 0)
        set(value) = prefs.edit().putInt("last_league_tier", value).apply()

    var lastLeagueStatus: String
        get() = prefs.getString("last_league_status", "") ?: ""
        set(value) = prefs.edit().putString("last_league_status", value).apply()

    var isOutOfLeague: Boolean
        get() = prefs.getBoolean("out_of_league", false)
        set(value) = prefs.edit().putBoolean("out_of_league", value).apply()

    var lastLeagueRank: Int
        get() = prefs.getInt("last_league_rank", 0)
        set(value) = prefs.edit().putInt("last_league_rank", value).apply()

    var lastShownLeagueRank: Int
        get() = prefs.getInt("last_shown_league_rank", 0)
        set(value) = prefs.edit().putInt("last_shown_league_rank", value).apply()

    var installReferrerCalled: Boolean
        get() = prefs.getBoolean("install_referrer_called", false)
        set(value) = prefs.edit().putBoolean("install_referrer_called", value).apply()

    /** The signed-in user as JSON (see UserDataRepository); null when no one is signed in. */
    var userJson: String?
        get() = prefs.getString("user_json", null)
        set(value) = prefs.edit().putString("user_json", value).apply()

    fun setAppInForeground(inForeground: Boolean) {
        prefs.edit().putBoolean("app_in_foreground", inForeground).apply()
    }

    fun setFromFacebook(fromFacebook: Boolean) {
        prefs.edit().putBoolean("from_facebook", fromFacebook).apply()
    }
}
