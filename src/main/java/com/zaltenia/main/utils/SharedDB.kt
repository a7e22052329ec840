/*
 * Stores and reads Int and String values by key in one private preferences file, opened again from
 * the given context on every call; writes use apply, so a read right after sees the new value.
 */
package com.zaltenia.main.utils

import android.content.Context
import android.content.SharedPreferences

/** The app's key-value store, over its SharedPreferences. */
object SharedDB {
    private fun preferences(context: Context): SharedPreferences =
        context.getSharedPreferences("SharedDB", Context.MODE_PRIVATE)

    fun setValue(context: Context, key: String, value: Int) {
        preferences(context).edit().putInt(key, value).apply()
    }

    fun setValue(context: Context, key: String, value: String) {
        preferences(context).edit().putString(key, value).apply()
    }

    /**
     * A key holding a String makes getInt throw ClassCastException.
     */
    fun getInt(context: Context, key: String, defaultValue: Int): Int =
        preferences(context).getInt(key, defaultValue)

    /**
     * A missing key returns defaultValue.
     */
    fun getString(context: Context, key: String, defaultValue: String): String =
        preferences(context).getString(key, defaultValue) ?: defaultValue
}
