/*
 * Turns each NetworkCenter call into a LiveData that emits a single Result. Every public method
 * hands a suspend block to fire, which builds a liveData on Dispatchers.IO, runs the block, turns
 * any thrown Exception into Result.failure and emits it once. Inside the block the request runs on
 * Dispatchers.Default through async or withContext, or on the inherited IO dispatcher in
 * commentList. Each call returns a new LiveData, so each call makes its own request once that
 * LiveData is observed.
 */
package com.miriria.great.data

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.miriria.great.data.feed.CommentActionResponse
import com.miriria.great.data.feed.CommentListResponse
import com.miriria.great.data.feed.VideoListResponse
import com.miriria.great.data.user.FriendListResponse
import com.miriria.great.data.user.UserListResponse
import com.miriria.great.im.MessageListResponse
import kotlin.Result
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

/**统一管理所有网络请求，同时进行了异常处理和主线程切换，
 * 并将返回的结果包装为 LiveData 对象。
 */
object DataRepository {

    /**
     * lastTime is passed to NetworkCenter.feedList unchanged, including when it is null.
     */
    fun feedList(lastTime: Long? = null): LiveData<Result<VideoListResponse>> =
        fire(Dispatchers.IO) {
            coroutineScope {
                try {
                    // Awaiting right after async has the same effect as
                    // withContext(Dispatchers.Default). If the request fails, the failed async
                    // child also fails the enclosing coroutineScope. The stack trace is printed
                    // first, then coroutineScope rethrows, and fire's catch produces the emitted
                    // failure.
                    val feedData =
                        async(Dispatchers.Default) { NetworkCenter.feedList(lastTime) }.await()
                    Result.success(feedData)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Result.failure<VideoListResponse>(e)
                }
            }
        }


    fun commentList(videoId: Long): LiveData<Result<CommentListResponse>> =
        fire(Dispatchers.IO) {
            coroutineScope {
                // This async has no dispatcher argument, so it inherits Dispatchers.IO from the
                // liveData context that fire set up.
                val deferredResponse = async { NetworkCenter.commentList(videoId) }
                try {
                    val commentData = deferredResponse.await()
                    Result.success(commentData)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Result.failure<CommentListResponse>(e)
                }
            }

        }

    fun commentAction(
        videoId: Long,
        actionType: Int,
        text: String? = null,
        deleteId: Long? = null
    ): LiveData<Result<CommentActionResponse>> = fire(Dispatchers.IO) {
        coroutineScope {
            // There is no local try here, so an exception from commentAction leaves coroutineScope
            // and becomes Result.failure in fire.
            Result.success(withContext(Dispatchers.Default) {
                NetworkCenter.commentAction(
                    videoId, actionType,
                    text, deleteId
                )
            })
        }
    }

    fun favoriteVideo(videoId: Long, actionType: Int): LiveData<Result<CommonResponse>> = fire(
        Dispatchers.IO) {
        coroutineScope {
            val response = withContext(Dispatchers.Default) {
                NetworkCenter.favoriteVideo(
                    videoId,
                    actionType
                )
            }
            Result.success(response)
        }
    }

    /**
     * This method and the ones below follow one pattern: a request on Default, with success
     * wrapped here and failure wrapped by fire.
     */
    fun relationAction(toUserId: Long, actionType: Int): LiveData<Result<CommonResponse>> = fire(Dispatchers.IO) {
        coroutineScope {
            val response = withContext(Dispatchers.Default) {
                NetworkCenter.relationAction(toUserId, actionType)
            }
            Result.success(response)
        }
    }

    fun followList(userId: Long): LiveData<Result<UserListResponse>> = fire(Dispatchers.IO) {
        coroutineScope {
            val response = withContext(Dispatchers.Default) {
                NetworkCenter.followList(userId)
            }
            Result.success(response)
        }
    }

    fun followerList(userId: Long): LiveData<Result<UserListResponse>> = fire(Dispatchers.IO) {
        coroutineScope {
            val response = withContext(Dispatchers.Default) {
                NetworkCenter.followerList(userId)
            }
            Result.success(response)
        }
    }

    fun friendsList(userId: Long): LiveData<Result<FriendListResponse>> = fire(Dispatchers.IO) {
        coroutineScope {
            val response = withContext(Dispatchers.Default) {
                NetworkCenter.friendsList(userId)
            }
            Result.success(response)
        }
    }

    /**
     * preMsgTime is passed through as given; its meaning belongs to NetworkCenter.messageList.
     */
    fun messageList(userId: Long, preMsgTime: Long): LiveData<Result<MessageListResponse>> = fire(Dispatchers.IO) {
        coroutineScope {
            val response = withContext(Dispatchers.Default) {
                NetworkCenter.messageList(userId, preMsgTime)
            }
            Result.success(response)
        }
    }

    fun messageAction(userId: Long, content: String): LiveData<Result<CommonResponse>> = fire(Dispatchers.IO) {
        coroutineScope {
            val response = withContext(Dispatchers.Default) {
                NetworkCenter.messageAction(userId, content)
            }
            Result.success(response)
        }
    }

    /**
     * This is the shared wrapper. The context chooses the dispatcher the liveData block runs on,
     * and block supplies the Result for success paths.
     */
    fun <T> fire(context: CoroutineContext, block: suspend () -> Result<T>): LiveData<Result<T>> =
        liveData<Result<T>>(context) {
            // Any Exception escaping block is caught here, so observers always receive a Result
            // and never an uncaught exception.
            val result = try {
                block()
            } catch (e: Exception) {
                Result.failure<T>(e)
            }
            // Exactly one value is emitted per LiveData, and LiveData delivers it to observers on
            // the main thread.
            emit(result)
        }

}
