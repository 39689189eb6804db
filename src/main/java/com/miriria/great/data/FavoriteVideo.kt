package com.miriria.great.data

import kotlinx.coroutines.coroutineScope

/**
 * 喜欢一个视频
 * @param videoId 视频的id
 * @param actionType 喜欢的操作类型
 * @return 返回一个Result请求结果
 * */
suspend fun favoriteVideo(videoId: Long, actionType: Int): Result<CommonResponse> = coroutineScope {
    // coroutineScope waits for every child started inside it before this returns.
    favoriteVideoInScope(videoId, actionType)
}
