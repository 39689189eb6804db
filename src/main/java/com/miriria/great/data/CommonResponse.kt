/*
 * Holds a status code and optional message that Gson reads from status_code and status_msg.
 */
package com.miriria.great.data

import com.google.gson.annotations.SerializedName

data class CommonResponse(
    @SerializedName("status_code")
    val code: Int,
    @SerializedName("status_msg")
    val msg: String? = null
)
