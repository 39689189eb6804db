/*
 * Declares the Retrofit endpoints for likes, follows, user lists, published videos and chat. Each
 * method only builds a Call, and nothing is sent until the caller runs execute or enqueue on it.
 * Every argument travels as a URL query parameter for both GET and POST, including the token and
 * the message content. Replies decode into the shared response classes, so callers check the
 * status code before reading the list or message fields.
 */
package com.miriria.great.data.user

import com.miriria.great.data.CommonResponse
import com.miriria.great.data.UrlConstants
import com.miriria.great.data.feed.VideoListResponse
import com.miriria.great.im.MessageListResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The action methods take an action_type integer whose meaning the server defines. messageAction
 * defaults it to 1, so a caller sending a chat message can leave it out, and messageList passes
 * pre_msg_time on unchanged.
 */
interface UserAboutApi {

    //点赞操作
    @POST(UrlConstants.DOUYIN_FAVORITE_ACTION)
    fun favoriteVideo(
        @Query("token") token: String,
        @Query("video_id") videoId: Long,
        @Query("action_type") actionType: Int
    ): Call<CommonResponse>

    //点赞列表
    @GET(UrlConstants.DOUYIN_FAVORITE_LIST)
    fun favoriteVideoList(
        @Query("token") token: String,
        @Query("user_id") userId: Long
    ): Call<VideoListResponse>

    //关注操作
    @POST(UrlConstants.DOUYIN_RELATION_ACTION)
    fun relationAction(
        @Query("token") token: String,
        @Query("to_user_id") toUserId: Long,
        @Query("action_type") actionType: Int,
    ): Call<CommonResponse>

    //关注列表
    @GET(UrlConstants.DOUYIN_RELATION_FOLLOW_LIST)
    fun followList(
        @Query("token") token: String,
        @Query("user_id") userId: Long
    ): Call<UserListResponse>

    //粉丝列表
    @GET(UrlConstants.DOUYIN_RELATION_FOLLOWER_LIST)
    fun followerList(
        @Query("token") token: String,
        @Query("user_id") userId: Long
    ): Call<UserListResponse>

    //好友列表
    @GET(UrlConstants.DOUYIN_RELATION_FRIENDS_LIST)
    fun friendsList(
        @Query("token") token: String,
        @Query("user_id") userId: Long
    ): Call<FriendListResponse>

    //发布列表
    @GET(UrlConstants.DOUYIN_PUBLISH_LIST)
    fun myVideoList(
        @Query("token") token: String,
        @Query("user_id") userId: Long
    ): Call<VideoListResponse>

    //聊天记录
    @GET(UrlConstants.DOUYIN_MESSAGE_CHAT)
    fun messageList(
        @Query("token") token: String,
        @Query("to_user_id") userId: Long,
        @Query("pre_msg_time") preMsgTime: Long,
    ): Call<MessageListResponse>

    //发送消息
    @POST(UrlConstants.DOUYIN_MESSAGE_ACTION)
    fun messageAction(
        @Query("token") token: String,
        @Query("to_user_id") userId: Long,
        @Query("content") content: String,
        @Query("action_type") actionType: Int = 1,
    ): Call<CommonResponse>
}
