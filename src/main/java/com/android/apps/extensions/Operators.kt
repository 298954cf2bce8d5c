/*
 * Lets Kotlin for-loops iterate a JSONArray directly.
 */
package com.android.apps.extensions

import org.json.JSONArray
import org.json.JSONObject

/**
 * Any element that is not a JSONObject throws ClassCastException when reached.
 */
operator fun JSONArray.iterator(): Iterator<JSONObject> =
    (0 until length()).asSequence().map { get(it) as JSONObject }.iterator()
