package com.library.android.appwall.library

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Opens the store page of the app, or its web page where no store app answers.
 */
fun goStore(context: Context, packageId: String) {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageId"))
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    try {
        context.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        context.startActivity(intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=$packageId")))
    }
}
