/*
 * Holds one rendition of a video: its URL, width, height and size. Gson reads each field from the
 * JSON key of the same name.
 */
package com.android.apps.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Size(
        @SerializedName("url")
        val url: String = "",
        @SerializedName("width")
        val width: Int = 0,
        @SerializedName("height")
        val height: Int = 0,
        @SerializedName("size")
        val size: Int = 0,
) : Serializable
