/*
 * Extends the base User with a last message and its msg_type read from JSON, and update copies
 * both after the inherited fields.
 */
package com.miriria.great.model

import com.google.gson.annotations.SerializedName
import com.miriria.base.support.model.User

class FriendUser : User() {

    @SerializedName("message")
    var message: String? = null

    @SerializedName("msg_type")
    var msgType: Int = 0

    fun update(user: FriendUser) {
        super.update(user)
        this.message = user.message
        this.msgType = user.msgType
    }

}
