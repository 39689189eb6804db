/*
 * Gson fills this class from a comment list reply, mapping status_code, status_msg and
 * comment_list, which stays null when the JSON omits it.
 */
package com.miriria.great.data.feed

import com.google.gson.annotations.SerializedName
import com.miriria.great.model.Comment

data class CommentListResponse(@SerializedName("status_code")
                               val code: Int,
                               @SerializedName("status_msg")
                               val msg: String? = null,
                               @SerializedName("comment_list")
                               val commentList: List<Comment>? = null)
