/*
 * Decoded reply to register or login, carrying the status plus the user id and token that later
 * requests send.
 */
package com.miriria.great.data.user

import com.google.gson.annotations.SerializedName

data class UserAccountResponse(
    @SerializedName("status_code")
    val code: Int,
    @SerializedName("status_msg")
    val msg: String? = null,
    @SerializedName("user_id")
    val uid: Long,
    @SerializedName("token")
    val token: String
)
