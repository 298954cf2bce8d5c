/*
 * Top-level checks of whether the device's SDK level is at or above a given Android release.
 */
package com.android.apps.extensions

import android.os.Build

fun isLollipopAbove(): Boolean {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
}

fun isMarshmallowAbove(): Boolean {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
}

fun isOreoAbove(): Boolean {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
}
