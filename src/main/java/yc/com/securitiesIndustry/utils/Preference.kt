/*
 * A property delegate that stores one value in the "app_preference" SharedPreferences of
 * APP.instance. The type of default picks the getter and setter: Boolean, Int, Long and Float use
 * their own calls, and anything else is treated as a String. Nothing is cached, so every read and
 * write goes to the preferences.
 */
package yc.com.securitiesIndustry.utils

import android.content.Context
import android.content.SharedPreferences
import yc.com.securitiesIndustry.base.APP
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/** `var x by Preference(key, default)`: a value kept in the app's SharedPreferences. */
class Preference<T>(private val key: String, private val default: T) : ReadWriteProperty<Any?, T> {

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T = with(prefs()) {
        // Branches on default, not on the stored value, so a key must always be used with the same
        // type.
        when (default) {
            is Boolean -> getBoolean(key, default)
            is Int -> getInt(key, default)
            is Long -> getLong(key, default)
            is Float -> getFloat(key, default)
            else -> getString(key, default as String?)
        } as T
    }

    /**
     * Branches on the value being written. apply() saves to disk in the background, but later
     * reads through getValue see the new value at once.
     */
    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) = with(prefs().edit()) {
        when (value) {
            is Boolean -> putBoolean(key, value)
            is Int -> putInt(key, value)
            is Long -> putLong(key, value)
            is Float -> putFloat(key, value)
            else -> putString(key, value as String?)
        }.apply()
    }

    companion object {
        /**
         * Looked up on every call; all delegates share this one preferences file.
         */
        fun prefs(): SharedPreferences = APP.instance.getSharedPreferences("app_preference", Context.MODE_PRIVATE)
    }
}
