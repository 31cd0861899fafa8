// Stands in for MMKV (its served AAR is Android native code): the same key-value calls, kept in SharedPreferences.
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences

class MMKV private constructor(private val prefs: SharedPreferences) {
    fun getString(key: String, def: String?): String? = prefs.getString(key, def)
    fun getInt(key: String, def: Int) = prefs.getInt(key, def)
    fun getLong(key: String, def: Long) = prefs.getLong(key, def)
    fun getBoolean(key: String, def: Boolean) = prefs.getBoolean(key, def)
    fun putString(key: String, value: String?) = apply { prefs.edit().putString(key, value).apply() }
    fun putInt(key: String, value: Int) = apply { prefs.edit().putInt(key, value).apply() }
    fun putLong(key: String, value: Long) = apply { prefs.edit().putLong(key, value).apply() }
    fun putBoolean(key: String, value: Boolean) = apply { prefs.edit().putBoolean(key, value).apply() }
    /**
     * encode always reports true here, while MMKV returns whether the write succeeded.
     */
    fun encode(key: String, value: String?) = putString(key, value).let { true }
    fun encode(key: String, value: Int) = putInt(key, value).let { true }
    fun encode(key: String, value: Long) = putLong(key, value).let { true }
    fun encode(key: String, value: Boolean) = putBoolean(key, value).let { true }
    fun decodeString(key: String, def: String? = null) = getString(key, def)
    fun decodeInt(key: String, def: Int = 0) = getInt(key, def)
    fun decodeLong(key: String, def: Long = 0) = getLong(key, def)
    fun decodeBool(key: String, def: Boolean = false) = getBoolean(key, def)
    fun removeValueForKey(key: String) = prefs.edit().remove(key).apply()

    companion object {
        // Before initialize this stays null, so defaultMMKV gives null, while MMKV throws
        // IllegalStateException when it was never initialized.
        private var store: MMKV? = null

        /** Must run before [defaultMMKV] gives a store; returns the store's folder. */
        @JvmStatic
        fun initialize(context: Context): String {
            store = MMKV(context.applicationContext.getSharedPreferences("mmkv.default", Context.MODE_PRIVATE))
            return context.filesDir.absolutePath + "/mmkv"
        }

        /** The default store, or null before [initialize]. */
        @JvmStatic
        fun defaultMMKV(): MMKV? = store
    }
}
