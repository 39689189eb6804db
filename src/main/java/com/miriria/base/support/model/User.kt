/*
 * Describes a user profile that Gson maps from JSON through the SerializedName keys; it is also
 * Serializable, and AppContextManager stores it as JSON. The name lives in a private field and is
 * exposed as a non-null string. update copies profile fields from another instance into this one.
 */
package com.miriria.base.support.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

open class User : Serializable {
    @SerializedName("id")
    var uid //UID
            = 0L

    @SerializedName("name")
    private var nickNameValue //名字
            : String? = null

    @SerializedName("signature")
    var sign //签名
            : String? = null

    @SerializedName("avatar")
    var avatar //头像
            : String? = null

    @SerializedName("is_follow")
    var isFocused //当前用户是否关注了
            = false

    @SerializedName("background_image")
    var bgImage //用户的背景图片
            : String? = null

    /**
     * 总获赞的业务
     */
    @SerializedName("total_favorited")
    var totalFavorited //总获赞数量
            = 0

    /**
     * 关注的人的数量
     */
    @SerializedName("follow_count")
    var focusCount //关注的人的数量
            = 0

    @SerializedName("follower_count")
    var fansCount //粉丝数量
            = 0

    @SerializedName("comment_count")
    var commentCount //评论总数量
            = 0

    /**
     * Has no SerializedName, so Gson matches it by the field name dynamicCount.
     */
    var dynamicCount //动态总数量
            = 0

    @SerializedName("favorite_count")
    var likeCount //获赞数量
            = 0

    @SerializedName("work_count")
    var workCount //作品总数量
            = 0

    /**
     * A null name reads as "".
     */
    val nickName: String
        get() = nickNameValue ?: ""

    fun setNickName(nickName: String?) {
        nickNameValue = nickName
    }

    /**
     * uid and dynamicCount are not copied. The name goes through nickName, so a null name in the
     * source becomes "" here.
     */
    fun update(user: User) {
        this.nickNameValue = user.nickName
        this.avatar = user.avatar
        this.bgImage = user.bgImage
        this.sign = user.sign
        this.isFocused = user.isFocused
        this.totalFavorited = user.totalFavorited
        this.focusCount = user.focusCount
        this.fansCount = user.fansCount
        this.commentCount = user.commentCount
        this.workCount = user.workCount
        this.likeCount = user.likeCount
    }
}
