/*
 * Attaches an action to a dialog builder's OK or Cancel button and returns the builder for
 * chaining.
 */
package com.android.apps.extensions

import androidx.appcompat.app.AlertDialog

fun AlertDialog.Builder.onConfirmed(action: () -> Unit): AlertDialog.Builder =
    setPositiveButton(android.R.string.ok) { _, _ -> action() }

fun AlertDialog.Builder.onDenied(action: () -> Unit): AlertDialog.Builder =
    setNegativeButton(android.R.string.cancel) { _, _ -> action() }
