/*
 * Formats epoch-millisecond timestamps with a caller-given pattern, in UTC or in the default zone.
 */
package com.android.apps.extensions

import android.annotation.SuppressLint
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

@SuppressLint("SimpleDateFormat")
fun formatTime(pattern: String, time: Long): String {
    val inputFormat = SimpleDateFormat(pattern)
    // Fixing UTC makes the output the same on every device, e.g. time 0 with "HH:mm" gives
    // "00:00".
    inputFormat.timeZone = TimeZone.getTimeZone("UTC")
    return inputFormat.format(Date(time))
}

@SuppressLint("SimpleDateFormat")
fun formatDateTime(pattern: String, time: Long): String {
    // Uses the device's default zone, so the same instant may print differently across devices.
    return SimpleDateFormat(pattern).format(time)
}
