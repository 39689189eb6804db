/*
 * Gson-mapped comment record: each field reads the JSON key in its SerializedName, and absent keys
 * keep 0 or null.
 */
package com.miriria.great.model

import com.google.gson.annotations.SerializedName
import com.miriria.base.support.model.User
import java.io.Serializable

class Comment : Serializable {
    @SerializedName("id")
    var id: Long = 0

    @SerializedName("user")
    var user: User? = null

    @SerializedName("content")
    var content: String? = null

    @SerializedName("create_date")
    var createDate: String? = null

    @SerializedName("like_count")
    var likeCount = 0

    @SerializedName("tease_count")
    var teaseCount = 0
}
