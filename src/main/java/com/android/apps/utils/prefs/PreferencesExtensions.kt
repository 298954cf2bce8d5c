/*
 * Adds helpers over SharedPreferences for opening a private store by name, writing one typed
 * value, reading with a fallback and removing a key. Writes and removals each open their own
 * editor and finish with apply, so each call is one asynchronous commit. The top-level
 * prefsDefault is the slot that Preferences.inject fills and Preferences.default reads.
 */
package com.android.apps.utils.prefs

import android.content.Context
import android.content.SharedPreferences

fun Context.prefs(name: String): SharedPreferences {
    return getSharedPreferences(name, Context.MODE_PRIVATE)
}

fun SharedPreferences.put(key: String, value: Any) {
    with(this.edit()) {
        // A value of any type not matched below falls through every branch, so apply then commits
        // an editor holding no change.
        when (value) {
            is Int -> {
                putInt(key, value)
            }
            is Float -> {
                putFloat(key, value)
            }
            is Long -> {
                putLong(key, value)
            }
            is String -> {
                putString(key, value)
            }
            is Boolean -> {
                putBoolean(key, value)
            }
            is Set<*> -> {
                // A set is stored only when every element is a String; an empty set passes this
                // check and is stored as empty, while a set such as setOf(1, 2) is skipped.
                if (value.all { it is String }) {
                    @Suppress("UNCHECKED_CAST") val stringSet = value as MutableSet<String>
                    putStringSet(key, stringSet)
                }
            }
        }
        apply()
    }
}

inline fun<reified T> SharedPreferences.get(key: String, o: T): T {
    // Returns o when the key is missing, holds null or holds a value of another type.
    return all.get(key) as? T ?: o
}

fun SharedPreferences.remove(key: String) {
    with(this.edit()) {
        remove(key)
        apply()
    }
}

internal var prefsDefault: SharedPreferences? = null
