/*
 * Gson response body with a status code, an optional status message and an optional list of chat
 * messages.
 */
package com.miriria.great.im

import com.google.gson.annotations.SerializedName

data class MessageListResponse(

    @SerializedName("status_code")
    val code: Int,

    @SerializedName("status_msg")
    val msg: String? = null,

    @SerializedName("message_list")
    val messageList: List<ChatMessageItem>? = null

)
