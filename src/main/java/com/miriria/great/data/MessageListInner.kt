package com.miriria.great.data

import android.util.Log
import com.miriria.great.im.MessageListResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// The request runs on the default dispatcher; logging and wrapping happen in the caller's context.
suspend fun messageListInner(userId: Long, preMsgTime: Long): Result<MessageListResponse> {
    val response = withContext(Dispatchers.Default) {
        NetworkCenter.messageList(userId, preMsgTime)
    }
    // Logs only the response code, after switching back from the default dispatcher.
    Log.d("friends", "${response.code}")
    // Always success; exceptions from messageList propagate to the caller unwrapped.
    return Result.success(response)
}
