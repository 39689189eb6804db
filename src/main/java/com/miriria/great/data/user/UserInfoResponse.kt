/*
 * Decoded reply to getUserInfo; user is nullable and defaults to null, so callers check it before
 * use.
 */
package com.miriria.great.data.user

import com.google.gson.annotations.SerializedName
import com.miriria.base.support.model.User

data class UserInfoResponse(
    @SerializedName("status_code")
    val code: Int,
    @SerializedName("status_msg")
    val msg: String? = null,
    @SerializedName("user")
    val user: User? = null
)
