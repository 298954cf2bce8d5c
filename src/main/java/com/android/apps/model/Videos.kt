/*
 * Groups the large, medium, small and tiny renditions of one video. Each comes from the JSON key
 * of the same name.
 */
package com.android.apps.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Videos(
        @SerializedName("large")
        val large: Size = Size(),
        @SerializedName("medium")
        val medium: Size = Size(),
        @SerializedName("small")
        val small: Size = Size(),
        @SerializedName("tiny")
        val tiny: Size = Size()
) : Serializable
