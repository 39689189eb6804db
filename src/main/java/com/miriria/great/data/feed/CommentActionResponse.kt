/*
 * Gson fills this class from a comment action reply: status_code, status_msg and the affected
 * comment, which stays null when absent.
 */
package com.miriria.great.data.feed

import com.google.gson.annotations.SerializedName
import com.miriria.great.model.Comment

data class CommentActionResponse(@SerializedName("status_code")
                                 val code: Int,
                                 @SerializedName("status_msg")
                                 val msg: String? = null,
                                 @SerializedName("comment")
                                 val comment: Comment? = null)
