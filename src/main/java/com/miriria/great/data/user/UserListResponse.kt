/*
 * Decoded reply shared by the follow and follower lists; userList is nullable, so callers handle
 * null as well as an empty list.
 */
package com.miriria.great.data.user

import com.google.gson.annotations.SerializedName
import com.miriria.base.support.model.User

data class UserListResponse(
    @SerializedName("status_code")
    val code: Int,
    @SerializedName("status_msg")
    val msg: String? = null,
    @SerializedName("user_list")
    val userList: List<User>? = null
)
