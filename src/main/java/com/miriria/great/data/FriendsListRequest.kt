/*
 * Runs friendsListInner inside a coroutine scope; the request itself uses Dispatchers.Default.
 */
package com.miriria.great.data

import com.miriria.great.data.user.FriendListResponse
import kotlinx.coroutines.coroutineScope

suspend fun friendsListRequest(userId: Long): Result<FriendListResponse> = coroutineScope {
    friendsListInner(userId)
}
