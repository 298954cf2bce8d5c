package com.android.apps.utils.bundle

import android.os.Bundle

/**
 * Copies each pair into this bundle and returns it for chaining. Null values, unlisted types and
 * arrays with any non-String element are skipped without error.
 */
fun Bundle.init(vararg data: Pair<String, Any?>): Bundle {
    data.forEach {
        val key = it.first
        val value = it.second
        when (value) {
            is Byte -> putByte(key, value)
            is Int -> putInt(key, value)
            is Float -> putFloat(key, value)
            is Long -> putLong(key, value)
            is String -> putString(key, value)
            is Boolean -> putBoolean(key, value)
            is Array<*> -> if (value.all { it is String }) {
                putStringArray(key, value as Array<String>)
            }
        }
    }
    return this
}

/**
 * Get object on this [Bundle],
 *  if required type not true then will return defValue
 *  @param defValue default value
 */
inline fun <reified T> Bundle.get(key: String, defValue: T?): T? {
    val value = this.get(key)
    return if (value is T) value else defValue
}
