/*
 * Holds the default server root used by ServiceCreator, plus relative endpoint paths for the
 * backend API.
 */
package com.miriria.great.data

object UrlConstants {
    /**
     * Base Url
     * */
    const val BASE_HOST = "http://203.0.113.10:8080/"

    /**
     * Feed Page
     * */
    const val DOUYIN_FEED = "douyin/feed"

    /**
     * Unlike most paths here, this one starts with "/", so Retrofit resolves it from the host
     * root; if the base URL has its own path segment, that segment is dropped for this endpoint.
     */
    const val DOUYIN_COMMENT_LIST = "/douyin/comment/list/"

    const val DOUYIN_COMMENT_ACTION = "douyin/comment/action/"

    /**
     * UserAccount Page
     * */
    const val DOUYIN_USER_REGISTER = "douyin/user/register/"

    const val DOUYIN_USER_LOGIN = "douyin/user/login/"

    const val DOUYIN_USER = "douyin/user/"

    /**
     * Publish Page
     * */
    const val DOUYN_PUBLISH_ACTION = "douyin/publish/action/"

    /**
     * User About Page
     * */
    const val DOUYIN_PUBLISH_LIST = "douyin/publish/list/"

    const val DOUYIN_FAVORITE_ACTION = "douyin/favorite/action/"

    const val DOUYIN_FAVORITE_LIST = "douyin/favorite/list/"

    const val DOUYIN_RELATION_ACTION = "douyin/relation/action/"

    const val DOUYIN_RELATION_FOLLOW_LIST = "douyin/relation/follow/list/"

    const val DOUYIN_RELATION_FOLLOWER_LIST = "douyin/relation/follower/list/"

    /**
     * The leading "/" makes this path resolve from the host root, not from the base path.
     */
    const val DOUYIN_RELATION_FRIENDS_LIST = "/douyin/relation/friend/list/"

    /**
     * The leading "/" makes this path resolve from the host root as well.
     */
    const val DOUYIN_MESSAGE_ACTION = "/douyin/message/action/"

    /**
     * This path also resolves from the host root because of its leading "/".
     */
    const val DOUYIN_MESSAGE_CHAT = "/douyin/message/chat/"
}
