/*
 * Runs NetworkCenter.favoriteVideo off the main thread on Dispatchers.Default and returns its
 * response wrapped in a successful Result.
 */
package com.miriria.great.data

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun CoroutineScope.favoriteVideoInScope(videoId: Long, actionType: Int): Result<CommonResponse> =
    Result.success(withContext(Dispatchers.Default) {
        NetworkCenter.favoriteVideo(videoId, actionType)
    })
