package com.android.apps.content

import java.io.File
import java.io.Serializable

/**
 * Implements Serializable, and every property type here is serializable too.
 */
data class VideoModel(var title: String, var uri: String,var duration:Long) : Serializable {
    // The file's size in bytes, 0 where the uri is no file
    val size: Long
        get() = File(uri).length()
}
