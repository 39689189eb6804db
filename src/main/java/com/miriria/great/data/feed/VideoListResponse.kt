/*
 * Gson fills this class from a feed reply: status, message, the video_list as Great items, and
 * next_time, which the next feedList call sends back as latest_time.
 */
package com.miriria.great.data.feed

import com.google.gson.annotations.SerializedName
import com.miriria.great.model.Great

data class VideoListResponse(@SerializedName("status_code")
                             val code: Int,
                             @SerializedName("status_msg")
                             val msg: String ="",
                             @SerializedName("video_list")
                             val greatList: List<Great>? = null,
                             @SerializedName("next_time")
                             val nextTime: Long
)
