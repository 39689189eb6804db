package com.miriria.great.data

import com.miriria.great.data.user.UserListResponse
import kotlinx.coroutines.coroutineScope

/**
 * Wraps the call in a coroutine scope; followerListInner is unshown, so its threading comes from
 * there.
 */
suspend fun followerListRequest(userId: Long): Result<UserListResponse> = coroutineScope {
    followerListInner(userId)
}
