/*
 * Formats a byte count in 1000-based units to one decimal place.
 */
package com.android.apps.extensions

import java.text.StringCharacterIterator

fun ByteCountSI(bytes: Long): String {
    if (-1000 < bytes && bytes < 1000) {
        return "$bytes B"
    }
    val ci = StringCharacterIterator("KMGTPE")
    var bytes = bytes
    // For example, 1,500,000 becomes 1500 with M, printed as "1.5 MB"; stopping below 999,950
    // keeps rounding from printing "1000.0".
    while (bytes <= -999950 || bytes >= 999950) {
        bytes /= 1000
        ci.next()
    }
    return String.format("%.1f %cB", bytes / 1000.0, ci.current())
}
