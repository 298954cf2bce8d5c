/*
 * Tells whether getExtension's result for a url exactly matches one of ten dotted video
 * extensions; null or ".MP4" gives false.
 */
package com.android.apps.extensions

fun FileManager.checkVideoExtension(url: String): Boolean {
    return when (getExtension(url) ?: return false) {
        ".3gp" -> true
        ".avi" -> true
        ".mkv" -> true
        ".mp4" -> true
        ".mov" -> true
        ".mpg" -> true
        ".vob" -> true
        ".wmv" -> true
        ".mpeg" -> true
        ".webm" -> true
        else -> false
    }
}
