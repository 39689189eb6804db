/*
 * Fetches the feed in an async child and waits for it before returning.
 */
package com.miriria.great.data

import com.miriria.great.data.feed.VideoListResponse
import kotlinx.coroutines.async
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.feedListInScope(lastTime: Long?): Result<VideoListResponse> {
    val deferred = async {
        deferredFeedListResponse(lastTime)
    }
    // Only a success Result is built here; await rethrows any exception from the child to the
    // caller.
    return Result.success(deferred.await())
}
