package mn.ithelp.kdcma.service

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's settings in one SharedPreferences file. A missing boolean reads false, and a missing
 * string reads "", which no real uid equals.
 */
object SharedPreferenceHelper {

    private const val PREF_NAME = "kdcma_pref"

    private fun pref(context: Context): SharedPreferences {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    }

    fun getBoolean(context: Context, key: String): Boolean {
        return pref(context).getBoolean(key, false)
    }

    fun putBoolean(context: Context, key: String, value: Boolean) {
        pref(context).edit().putBoolean(key, value).apply()
    }

    fun getString(context: Context, key: String): String {
        return pref(context).getString(key, "") ?: ""
    }

    fun putString(context: Context, key: String, value: String) {
        pref(context).edit().putString(key, value).apply()
    }

    fun putInt(context: Context, key: String, value: Int) {
        pref(context).edit().putInt(key, value).apply()
    }
}
