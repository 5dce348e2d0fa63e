// Stand-in for com.tencent:mmkv (its native library can't load here), over SharedPreferences.
package com.tencent.mmkv

import android.content.*

class MMKV(prefs: SharedPreferences) : SharedPreferences by prefs {
    fun decodeString(key: String, defaultValue: String?) = getString(key, defaultValue)
    fun decodeBool(key: String, defaultValue: Boolean) = getBoolean(key, defaultValue)
    fun containsKey(key: String) = contains(key)
    fun encode(key: String, value: Boolean) = edit().putBoolean(key, value).commit()
    fun putString(key: String, value: String?) = edit().putString(key, value).commit()
    fun putLong(key: String, value: Long) = edit().putLong(key, value).commit()
    fun remove(key: String) = edit().remove(key).commit()

    companion object {
        private lateinit var context: Context
        // Only keeps the context here, whereas MMKV.initialize also loads its native library and
        // returns its root directory.
        fun initialize(context: Context) {
            this.context = context
        }
        fun defaultMMKV() = MMKV(context.getSharedPreferences("mmkv", 0))
    }
}
