/*
 * Opens a child coroutine scope so feedListInScope has a receiver, then returns its Result
 * unchanged.
 */
package com.miriria.great.data

import com.miriria.great.data.feed.VideoListResponse
import kotlinx.coroutines.coroutineScope

/**
 * @param lastTime 最后一个数据的时间，没有就要传null
 * @return 返回一个Result请求结果
 * */
suspend fun feedList(lastTime: Long?): Result<VideoListResponse> = coroutineScope {
    feedListInScope(lastTime)
}
