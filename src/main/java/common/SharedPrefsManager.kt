package common

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's stored values: the day's token and its date, the disclaimer and the rate prompt
 * counters. initialize() opens the preferences that the static getters read.
 */
class SharedPrefsManager private constructor(private val context: Context) {

    fun initialize() {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    fun putString(key: String, value: String) {
        prefs!!.edit().putString(key, value).apply()
    }

    fun getString(key: String, defaultValue: String): String? = prefs!!.getString(key, defaultValue)

    fun putInt(key: String, value: Int) {
        prefs!!.edit().putInt(key, value).apply()
    }

    fun putBoolean(key: String, value: Boolean) {
        prefs!!.edit().putBoolean(key, value).apply()
    }

    companion object {
        private const val PREFS_NAME = "dialogue_status"
        private var prefs: SharedPreferences? = null

        fun getInstance(context: Context): SharedPrefsManager = SharedPrefsManager(context)

        fun tokenKey(): String = "token"
        fun dateKey(): String = "token_date"
        fun disclaimerKey(): String = "disclaimer_count"
        fun rateCountKey(): String = "rate_count"
        fun rateDoneKey(): String = "rate_done"

        fun getDisclaimerCount(): Int = prefs!!.getInt(disclaimerKey(), 0)

        fun getRateCount(): Int = prefs!!.getInt(rateCountKey(), 0)

        /** False once RATE NOW was tapped; null before initialize(). */
        fun isRateEnabled(): Boolean? = prefs?.getBoolean(rateDoneKey(), false)?.not()
    }
}
