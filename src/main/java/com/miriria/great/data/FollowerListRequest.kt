package com.miriria.great.data

import com.miriria.great.data.user.UserListResponse
import kotlinx.coroutines.coroutineScope

/**
 * Wraps the call in a coroutine scope; followerListInScope runs the request on Dispatchers.Default.
 */
suspend fun followerListRequest(userId: Long): Result<UserListResponse> = coroutineScope {
    followerListInScope(userId)
}
