package com.android.apps.utils

import android.content.Context
import androidx.appcompat.app.AlertDialog

/**
 * A dialog builder with a title and a message; onConfirmed and onDenied set its OK and Cancel
 * actions.
 */
fun confirm(context: Context, title: String, message: String): AlertDialog.Builder =
    AlertDialog.Builder(context)
        .setTitle(title)
        .setMessage(message)
        .setCancelable(false)
