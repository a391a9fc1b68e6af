/*
 * Each var is backed by a delegate from pref that reads the current value from the preferences map
 * and writes through an editor. Two setters write flags under fixed keys instead. All writes use
 * apply, so disk writes are asynchronous but later reads see the new value at once.
 */
package level.game.level_core.data

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/** The app's small stored settings, each under its property's name in the "level_prefs" SharedPreferences. */
@Singleton
class DataPreferencesManager @Inject constructor(@ApplicationContext context: Context) {
    private val prefs = context.getSharedPreferences("level_prefs", Context.MODE_PRIVATE)

    private fun <T> pref(default: T) = object : ReadWriteProperty<Any?, T> {
        // The stored value is cast to T unchecked, so a key's stored type must match its default's
        // type.
        @Suppress("UNCHECKED_CAST")
        override fun getValue(thisRef: Any?, property: KProperty<*>): T = (prefs.all[property.name] ?: default) as T

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) = prefs.edit().apply {
            // Booleans and Ints use their typed putters. Anything else, including null, goes
            // through putString, and a null there removes the key.
            when (value) {
                is Boolean -> putBoolean(property.name, value)
                is Int -> putInt(property.name, value)
                else -> putString(property.name, value as String?)
            }
        }.apply()
    }

    var streakFreezeToolTipShown by pref(false)
    var isLeagueIntroShown by pref(false)
    var lastLeagueTier by pref(0)
    var lastLeagueStatus by pref("")
    var isOutOfLeague by pref(false)
    var lastLeagueRank by pref(0)
    var lastShownLeagueRank by pref(0)
    var installReferrerCalled by pref(false)
    /**
     * With a null default, a missing key reads as null, which UserDataRepository takes as no
     * stored user.
     */
    var userJson by pref<String?>(null)

    fun setAppInForeground(inForeground: Boolean) = prefs.edit().putBoolean("appInForeground", inForeground).apply()

    fun setFromFacebook(fromFacebook: Boolean) = prefs.edit().putBoolean("fromFacebook", fromFacebook).apply()
}
