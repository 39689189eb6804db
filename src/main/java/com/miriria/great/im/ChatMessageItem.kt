/*
 * One chat message, read by Gson from snake_case JSON keys, keeping its zero or null defaults when
 * a key is absent; Serializable, so it fits in Bundle extras.
 */
package com.miriria.great.im

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ChatMessageItem : Serializable {
    /**
     * create_time
     */
    @SerializedName("create_time")
    var createTime: Long = 0

    /**
     * content
     */
    @SerializedName("content")
    var content: String? = null

    /**
     * from_user_id
     */
    @SerializedName("from_user_id")
    var fromUserId: Long = 0

    /**
     * to_user_id
     */
    @SerializedName("to_user_id")
    var toUserId: Long = 0

}
