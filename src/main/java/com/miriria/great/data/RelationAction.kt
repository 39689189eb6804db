/*
 * Runs relationActionScope inside a new coroutineScope; request failures are thrown, never wrapped
 * in Result.failure.
 */
package com.miriria.great.data

import kotlinx.coroutines.coroutineScope

suspend fun relationAction(toUserId: Long, actionType: Int): Result<CommonResponse> =
    coroutineScope {
        relationActionScope(toUserId, actionType)
    }
