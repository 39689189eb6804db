/*
 * Exposes each backend request as a suspend function that returns the parsed response body. Each
 * call picks one of four Retrofit service proxies. Where the endpoint takes one, it adds the user
 * token kept in AppContextManager. It then suspends in the private await extension until the
 * enqueued Call completes. A failed request or a null body ends the suspension with an exception,
 * so callers handle errors with try/catch rather than by checking a status. The four proxies are
 * created from ServiceCreator when this object is first used.
 */
package com.miriria.great.data

import com.miriria.base.support.AppContextManager
import com.miriria.great.data.feed.CommentActionResponse
import com.miriria.great.data.feed.CommentListResponse
import com.miriria.great.data.feed.FeedListApi
import com.miriria.great.data.feed.VideoListResponse
import com.miriria.great.data.publish.PublishVideoResponse
import com.miriria.great.data.publish.VideoPublishApi
import com.miriria.great.data.user.FriendListResponse
import com.miriria.great.data.user.UserAboutApi
import com.miriria.great.data.user.UserAccountApi
import com.miriria.great.data.user.UserAccountResponse
import com.miriria.great.data.user.UserInfoResponse
import com.miriria.great.data.user.UserListResponse
import com.miriria.great.im.MessageListResponse
import com.miriria.great.publish.PublishVideoData

import kotlin.coroutines.suspendCoroutine

import retrofit2.Call

object NetworkCenter {

    /**
     * Each proxy is created once and reused for every call, and all of them come from the same
     * shared Retrofit instance.
     */
    private val feedListService = ServiceCreator.create(FeedListApi::class.java)

    private val loginService = ServiceCreator.create(UserAccountApi::class.java)

    private val publishService = ServiceCreator.create(VideoPublishApi::class.java)

    private val userService = ServiceCreator.create(UserAboutApi::class.java)

    suspend fun feedList(lastTime: Long? = null): VideoListResponse {
        // An empty stored token is passed as null instead of as an empty string; every other
        // method here passes the token exactly as stored.
        val userToken = AppContextManager.userToken.ifEmpty { null }
        return feedListService.feedList(lastTime, userToken).await()
    }

    suspend fun commentList(videoId: Long): CommentListResponse =
        feedListService.commentList(AppContextManager.userToken, videoId).await()

    /**
     * text and deleteId default to null and are forwarded unchanged beside actionType, so the
     * caller sets whichever one its action uses.
     */
    suspend fun commentAction(
        videoId: Long, actionType: Int,
        text: String? = null, deleteId: Long? = null
    ): CommentActionResponse =
        feedListService.commentAction(
            AppContextManager.userToken, videoId, actionType, text, deleteId
        ).await()

    suspend fun registerUser(username: String, password: String): UserAccountResponse =
        loginService.registerUser(username, password).await()

    suspend fun loginUser(username: String, password: String): UserAccountResponse =
        loginService.loginUser(username, password).await()

    /**
     * Unlike the other calls that send a token, this one takes the token from the caller instead
     * of from AppContextManager.
     */
    suspend fun getUserInfo(uid: Long, token: String): UserInfoResponse =
        loginService.getUserInfo(uid, token).await()


    /**
     * The token sent is the one held in data, not the token stored in AppContextManager.
     */
    suspend fun publishVideo(data: PublishVideoData): PublishVideoResponse =
        publishService.uploadVideoData(data.title, data.token, data.data).await()

    suspend fun myVideoList(userId: Long): VideoListResponse =
        userService.myVideoList(AppContextManager.userToken, userId).await()

    suspend fun favoriteVideo(videoId: Long, actionType: Int): CommonResponse =
        userService.favoriteVideo(AppContextManager.userToken, videoId, actionType).await()

    suspend fun favoriteVideoList(userId: Long): VideoListResponse =
        userService.favoriteVideoList(AppContextManager.userToken, userId).await()

    suspend fun relationAction(toUserId: Long, actionType: Int): CommonResponse =
        userService.relationAction(AppContextManager.userToken, toUserId, actionType).await()

    suspend fun followList(userId: Long): UserListResponse =
        userService.followList(AppContextManager.userToken, userId).await()

    suspend fun followerList(userId: Long): UserListResponse =
        userService.followerList(AppContextManager.userToken, userId).await()

    suspend fun friendsList(userId: Long): FriendListResponse =
        userService.friendsList(AppContextManager.userToken, userId).await()

    suspend fun messageList(userId: Long, preMsgTime: Long): MessageListResponse =
        userService.messageList(AppContextManager.userToken, userId, preMsgTime).await()

    suspend fun messageAction(userId: Long, content: String): CommonResponse =
        userService.messageAction(AppContextManager.userToken, userId, content).await()

    /**
     * Bridges Retrofit's callback API to a coroutine: the caller suspends until
     * NetworkCenterAwaitCallback resumes it with either the body or an exception.
     */
    private suspend fun <T> Call<T>.await(): T {
        // suspendCoroutine ignores cancellation, so the enqueued Call keeps running and the caller
        // stays suspended until the callback fires.
        return suspendCoroutine { continuation ->
            enqueue(NetworkCenterAwaitCallback(continuation))
        }
    }
}
