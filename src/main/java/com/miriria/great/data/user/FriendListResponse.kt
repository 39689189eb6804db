/*
 * Holds the decoded friends-list reply, mapping the server's snake_case JSON keys onto Kotlin
 * properties through Gson.
 */
package com.miriria.great.data.user

import com.google.gson.annotations.SerializedName
import com.miriria.great.model.FriendUser

data class FriendListResponse(
    @SerializedName("status_code")
    val code: Int,
    @SerializedName("status_msg")
    val msg: String? = null,
    @SerializedName("user_list")
    val userList: List<FriendUser>? = null
)
