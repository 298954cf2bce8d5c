/*
 * Gson model for a JSON response whose "hits" array becomes the video list.
 */
package com.android.apps.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Hits(
        @SerializedName("hits")
        val listVideo: ArrayList<Video>,
) : Serializable
