/*
 * Delegates the follow-list request for a user id to NetworkCenter.followList.
 */
package com.miriria.great.data

import com.miriria.great.data.user.UserListResponse
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.followListResponse(userId: Long): UserListResponse {
    return NetworkCenter.followList(userId)
}
