/*
 * Keeps one app-wide SharedPreferences store named by PREFS_NAME_DEFAULT; inject must run before
 * default is read, otherwise the getter throws IllegalAccessError.
 */
package com.android.apps.utils.prefs

import android.content.Context
import android.content.SharedPreferences

object Preferences {
    private const val PREFS_NAME_DEFAULT = "default"
    val default: SharedPreferences
        get() {
            return prefsDefault ?: throw IllegalAccessError("")
        }

    fun inject(context: Context) {
        prefsDefault = context.prefs(PREFS_NAME_DEFAULT)
    }
}
