/*
 * Declares a back-press handler and an Int-returning count query.
 */
package com.android.apps.utils.fragment

interface OnBackPressFolder {
    fun backPress()
    fun getCountStackFile(): Int
}
