/*
 * Opens a coroutine scope for followListInScope and returns that Result for the given user
 * unchanged.
 */
package com.miriria.great.data

import com.miriria.great.data.user.UserListResponse
import kotlinx.coroutines.coroutineScope

/**
 * @param userId 用户的id
 * @return 返回一个Result请求结果
 * */
suspend fun followList(userId: Long): Result<UserListResponse> = coroutineScope {
    followListInScope(userId)
}
