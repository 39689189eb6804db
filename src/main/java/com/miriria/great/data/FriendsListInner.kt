package com.miriria.great.data

import com.miriria.great.data.user.FriendListResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// The request runs on the default dispatcher; wrapping happens in the caller's context.
suspend fun friendsListInner(userId: Long): Result<FriendListResponse> {
    val response = withContext(Dispatchers.Default) {
        NetworkCenter.friendsList(userId)
    }
    // Always success here: an exception thrown by the network call propagates rather than becoming
    // Result.failure.
    return Result.success(response)
}
