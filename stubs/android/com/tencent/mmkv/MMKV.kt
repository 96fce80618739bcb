// Stand-in for MMKV, whose native libraries cannot load on a JVM: the members that the app calls,
// keeping the values for real in SharedPreferences. See the README.
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences

class MMKV private constructor(private val prefs: SharedPreferences) {
    fun getString(key: String, defaultValue: String?): String? = prefs.getString(key, defaultValue)

    fun putString(key: String, value: String?): SharedPreferences.Editor =
        prefs.edit().putString(key, value).also { it.apply() }

    companion object {
        private lateinit var context: Context

        fun initialize(context: Context): String {
            this.context = context
            return context.filesDir.path + "/mmkv"
        }

        fun defaultMMKV() = mmkvWithID("default")

        fun mmkvWithID(mmapID: String) = MMKV(context.getSharedPreferences("mmkv.$mmapID", Context.MODE_PRIVATE))
    }
}
