/*
 * Connects screens to the app's network calls for feeds, comments, follow and friend lists, and
 * messages. List data uses a trigger-and-result pattern: a fetch method sets a private request
 * LiveData, and switchMap turns that value into the LiveData from DataRepository that observers
 * watch. One-off actions work differently. They launch a coroutine in viewModelScope, call
 * NetworkCenter off the main thread, and hand the response to a callback. Any exception from those
 * actions goes to responseException instead of the callback.
 */
package com.miriria.great.data

import android.widget.Toast
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.miriria.base.support.AppContextManager
import com.miriria.great.data.feed.CommentActionResponse
import com.miriria.great.utils.Log
import com.miriria.great.utils.TAG
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.net.SocketTimeoutException

class RequestNetViewModel : ViewModel() {

    // 实现 FeedList 的LiveData处理
    private val feedListLastTimeRequest = MutableLiveData<Long>()
    /**
     * Each new lastTime swaps the observed source to the LiveData that DataRepository.feedList
     * returns for it, so observers only get data from the latest request. switchMap only forwards
     * data while feedListResult has an active observer.
     */
    val feedListResult = Transformations.switchMap(feedListLastTimeRequest) { feedListLastTime ->
        DataRepository.feedList(feedListLastTime)
    }

    // 实现 CommentList 的LiveData处理
    private val commentListRequest = MutableLiveData<Long>()
    val commentListResult = Transformations.switchMap(commentListRequest) { videoId ->
        DataRepository.commentList(videoId)
    }

    // 实现 FollowList 的LiveData处理
    private val followListRequest = MutableLiveData<Long>()
    val followListResult = Transformations.switchMap(followListRequest) { userId ->
        DataRepository.followList(userId)
    }

    // 实现 FollowerList 的LiveData处理
    private val followerListRequest = MutableLiveData<Long>()
    val followerListResult = Transformations.switchMap(followerListRequest) { userId ->
        DataRepository.followerList(userId)
    }

    // 实现 FriendsList 的LiveData处理
    private val friendsListRequest = MutableLiveData<Long>()
    val friendsListResult = Transformations.switchMap(friendsListRequest) { userId ->
        DataRepository.friendsList(userId)
    }

    // 实现 MessageList 的LiveData处理
    private val messageListRequest = MutableLiveData<MsgRequestData>()
    /**
     * MsgRequestData bundles userId and preMsgTime so a single trigger value can carry both
     * arguments into DataRepository.messageList.
     */
    val messageListResult = Transformations.switchMap(messageListRequest) { msgRequest ->
        DataRepository.messageList(msgRequest.userId, msgRequest.preMsgTime)
    }


    // ===================Feed===================
    fun fetchFeedList(lastTime: Long) {
        // Uses setValue, so callers must be on the main thread, or LiveData throws.
        feedListLastTimeRequest.value = lastTime
    }

    /**
     * viewModelScope runs this on the main thread and cancels it when the ViewModel is cleared, so
     * the callback never fires after that point.
     */
    fun favoriteVideo(videoId: Long, actionType: Int, resultCallback: (CommonResponse) -> Unit) {
        viewModelScope.launch {
            try {
                // withContext suspends here and runs the request on the IO pool. It then resumes
                // on the main thread, which makes resultCallback safe for UI work.
                val response = withContext(Dispatchers.IO) {
                    NetworkCenter.favoriteVideo(videoId, actionType)
                }
                resultCallback(response)
            } catch (exp: Exception) {
                // On failure resultCallback is never invoked, so callers get no error signal
                // through it.
                responseException(exp)
            }
        }
    }


    // ===================Comment===================
    fun fetchCommentList(videoId: Long) {
        commentListRequest.value = videoId
    }

    fun commentAction(
        videoId: Long,
        actionType: Int,
        text: String? = null,
        deleteId: Long? = null,
        resultCallback: (CommentActionResponse) -> Unit
    ) {
        viewModelScope.launch {
            try {
                // Unlike favoriteVideo, this request runs on the Default pool rather than IO.
                val response = withContext(Dispatchers.Default) {
                    NetworkCenter.commentAction(videoId, actionType, text, deleteId)
                }
                resultCallback(response)
            } catch (exp: Exception) {
                responseException(exp)
            }
        }
    }


    // ===================Relation===================
    fun relationAction(toUserId: Long, actionType: Int, resultCallback: (CommonResponse) -> Unit) {
        viewModelScope.launch {
            try {
                val response = withContext(Dispatchers.Default) {
                    NetworkCenter.relationAction(toUserId, actionType)
                }
                resultCallback(response)
            } catch (exp: Exception) {
                responseException(exp)
            }
        }
    }

    fun fetchFollowList(userId: Long) {
        followListRequest.value = userId
    }

    fun fetchFollowerList(userId: Long) {
        followerListRequest.value = userId
    }

    fun fetchFriendsList(userId: Long) {
        friendsListRequest.value = userId
    }


    // ===================Message===================
    fun messageList(userId: Long, preMsgTime: Long) {
        // A fresh MsgRequestData is built on every call, so each call emits a new trigger value
        // even when the arguments repeat.
        messageListRequest.value = MsgRequestData(userId, preMsgTime)
    }

    fun messageAction(content: String, toUserId: Long, resultCallback: (CommonResponse) -> Unit) {
        viewModelScope.launch {
            try {
                val response = withContext(Dispatchers.Default) {
                    // NetworkCenter.messageAction takes toUserId first, which is the reverse of
                    // this method's parameter order.
                    NetworkCenter.messageAction(toUserId, content)
                }
                resultCallback(response)
            } catch (exp: Exception) {
                responseException(exp)
            }
        }
    }

    /**
     * Only SocketTimeoutException is shown to the user, as a short toast built with the
     * application context. Every other exception is just logged.
     */
    private fun responseException(exp: Exception) {
        if (exp is SocketTimeoutException) {
            Toast.makeText(
                AppContextManager.applicationContext,
                "网络链接异常，请检查！",
                Toast.LENGTH_SHORT
            ).show()
        } else {
            // The full stack trace goes to debug logging, and the user sees nothing.
            Log.d(TAG, exp.stackTraceToString())
        }
    }
}
