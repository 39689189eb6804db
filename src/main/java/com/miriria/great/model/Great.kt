/*
 * Serializable Gson model of one post, typed as video or image by the GreatType constants, with
 * author, media URLs, counters and like state. update refreshes only the counters, the like flag
 * and the author from a newer copy. The id, content, URLs, type and imageModel stay as they are.
 */
package com.miriria.great.model

import com.google.gson.annotations.SerializedName
import com.miriria.base.support.model.User
import java.io.Serializable

class Great : Serializable {

    @SerializedName("id")
    var gid: Long = 0

    /**
     * Kept private so reads go through getContent, which turns a missing title into an empty
     * string.
     */
    @SerializedName("title")
    private var content: String? = null

    @SerializedName("type")
    var type = GreatType.VIDEO

    @SerializedName("author")
    var author: User? = null

    @SerializedName("cover_url")
    var coverUrl: String = ""

    @SerializedName("play_url")
    var playUrl: String = ""

    @SerializedName("share_count")
    var shareCount = 0

    @SerializedName("comment_count")
    var commentCount = 0

    @SerializedName("favorite_count")
    var likeCount = 0

    @SerializedName("is_favorite")
    var isLiked = false

    @SerializedName("image_model")
    var imageModel: GreatImageModel? = null

    var distance = 0f

    fun setContent(content: String?) {
        this.content = content
    }

    fun getContent(): String {
        return content ?: ""
    }

    fun update(great: Great) {
        isLiked = great.isLiked
        likeCount = great.likeCount
        commentCount = great.commentCount
        shareCount = great.shareCount
        // The author is updated in place only when both copies have one, so a null local author
        // stays null.
        great.author?.let {
            author?.update(it)
        }
    }

    override fun toString(): String {
        return "VideoId = $gid, CoverUrl: $coverUrl, PlayUrl: $playUrl, Content: ${getContent()}, CommentCount: $commentCount, FavoriteCount: $likeCount"
    }

    /**
     * Values for the type field, which defaults to VIDEO.
     */
    object GreatType {
        const val VIDEO = 0
        const val IMAGE = 1
    }
}
