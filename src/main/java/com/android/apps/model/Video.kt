/*
 * Holds one video entry parsed by Gson. The "pageURL" key fills url, "tags" fills title, and
 * "videos" holds the nested renditions by size.
 */
package com.android.apps.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

open class Video(
    @SerializedName("id")
    var id: Int? = 0,
    @SerializedName("pageURL")
    var url: String? = "",
    @SerializedName("tags")
    var title: String? = "",
    @SerializedName("duration")
    var duration: Long = 0L,
    @SerializedName("videos")
    val videos: Videos = Videos()
) : Serializable
