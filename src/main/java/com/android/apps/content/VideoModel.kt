package com.android.apps.content

import java.io.Serializable

/**
 * Implements Serializable, and every property type here is serializable too.
 */
data class VideoModel(var title: String, var uri: String,var duration:Long) : Serializable
