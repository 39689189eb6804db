/*
 * Loads a user's follow list on Dispatchers.Default and wraps the response in Result.success.
 */
package com.miriria.great.data

import com.miriria.great.data.user.UserListResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun CoroutineScope.followListInScope(userId: Long): Result<UserListResponse> {
    val response = withContext(Dispatchers.Default) {
        followListResponse(userId)
    }
    // An exception from the fetch propagates to the caller; no failure Result is built here.
    return Result.success(response)
}
