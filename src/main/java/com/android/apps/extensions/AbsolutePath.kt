/*
 * Returns the absolute path of the first file in a named folder under public Downloads that
 * matches name, or an empty string when none does, listing fails or anything throws.
 */
package com.android.apps.extensions

import android.content.Context
import android.os.Environment
import com.android.apps.R
import java.io.File

fun String.getAbsolutePathFile(context: Context, name: String?): String {
    try {
        val downloadDir =
            Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS + "/" + context.getString(
                    R.string.folder_downloaded
                )
            )
        val path = downloadDir.absolutePath
        for (file in (File(path).listFiles() ?: return "")) {
            // Only the part before the first dot is compared, so "42.mp4" matches name "42".
            if (file.name.split(".")[0] == name) {
                return file.absolutePath
            }
        }
    } catch (e: Exception) {
        return ""
    }
    return ""
}
