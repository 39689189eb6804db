/*
 * Gson maps the publish reply's status_code and status_msg; the message stays null when absent.
 */
package com.miriria.great.data.publish

import com.google.gson.annotations.SerializedName

data class PublishVideoResponse(@SerializedName("status_code")
                                val code: Int,
                                @SerializedName("status_msg")
                                val msg: String? = null)
