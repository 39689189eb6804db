/*
 * Gson model pairing an integer mode with an optional list of image strings.
 */
package com.miriria.great.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class GreatImageModel : Serializable {

    @SerializedName("mode")
    var mode: Int = 0

    @SerializedName("images")
    var images: List<String>? = null

}
