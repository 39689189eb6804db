/*
 * Fetches a feed page by passing the optional last time straight to NetworkCenter.feedList.
 */
package com.miriria.great.data

import com.miriria.great.data.feed.VideoListResponse
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.deferredFeedListResponse(lastTime: Long?): VideoListResponse {
    return NetworkCenter.feedList(lastTime)
}
