package com.miriria.great.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// The request runs on the default dispatcher; wrapping happens in the caller's context.
suspend fun messageActionInner(userId: Long, content: String): Result<CommonResponse> {
    val response = withContext(Dispatchers.Default) {
        NetworkCenter.messageAction(userId, content)
    }
    // Always success: a thrown network exception escapes the function instead of yielding
    // Result.failure.
    return Result.success(response)
}
