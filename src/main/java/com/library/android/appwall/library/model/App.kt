/*
 * Holds one app-wall entry's package id, rating, icon, new flag and language-keyed title and
 * description maps, and resolves the text for the device's current language each time it is read.
 */
package com.library.android.appwall.library.model

import java.util.Locale

data class App(val packageId: String,
               val stars: Float,
               val icon: String,
               val isNew: Boolean = true,
               val title: Map<String, String>,
               val description: Map<String, String>) {

    val localTitle: String
        get() {
            val locale = Locale.getDefault()
            val lang = locale.language.toLowerCase()
            // For a French locale the key is "fr"; with no such entry, the "default" entry is
            // used, and an empty string if both are absent.
            return title[lang] ?: (title["default"] ?: "")
        }

    val localDescription: String
        get() {
            val locale = Locale.getDefault()
            val lang = locale.language.toLowerCase()
            // Uses the same lookup and fallback order as localTitle.
            return description[lang] ?: (description["default"] ?: "")
        }

}
