/*
 * Runs messageListInner in a coroutine scope; the response code is logged there.
 */
package com.miriria.great.data

import com.miriria.great.im.MessageListResponse
import kotlinx.coroutines.coroutineScope

suspend fun messageListRequest(userId: Long, preMsgTime: Long): Result<MessageListResponse> = coroutineScope {
    messageListInner(userId, preMsgTime)
}
