/*
 * Wraps the default SharedPreferences of the application context, so every instance reads and
 * writes the same store.
 */
package com.alvalix.franchise.common

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

/**
 * Small key-value store over the app's default SharedPreferences. Strings read as "" when absent.
 */
class TinyDB(context: Context) {

    private val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.applicationContext)

    fun getString(key: String): String = preferences.getString(key, "") ?: ""

    /**
     * apply writes to disk in the background, but the new value is readable at once.
     */
    fun putString(key: String, value: String) = preferences.edit().putString(key, value).apply()

    fun getBoolean(key: String, defaultValue: Boolean): Boolean = preferences.getBoolean(key, defaultValue)

    fun putBoolean(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()

    /** Doubles are kept as text, so a value stored with putString reads back too. */
    fun getDouble(key: String, defaultValue: Double): Double = getString(key).toDoubleOrNull() ?: defaultValue

    /**
     * The value is stored as text, so 12.5 becomes "12.5".
     */
    fun putDouble(key: String, value: Double) = putString(key, value.toString())

    /**
     * Removes every key in the default preferences, not only the ones written through this class.
     */
    fun clear() = preferences.edit().clear().apply()
}
