/*
 * Passes userId and content to messageActionInner inside a coroutine scope.
 */
package com.miriria.great.data

import kotlinx.coroutines.coroutineScope

suspend fun messageActionRequest(userId: Long, content: String): Result<CommonResponse> = coroutineScope {
    messageActionInner(userId, content)
}
