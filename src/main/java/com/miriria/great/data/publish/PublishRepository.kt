/*
 * Uploads a video through NetworkCenter on the IO dispatcher and hands the outcome to
 * DataRepository.fire, which returns it as LiveData.
 */
package com.miriria.great.data.publish

import androidx.lifecycle.LiveData
import com.miriria.great.data.DataRepository
import com.miriria.great.data.NetworkCenter
import com.miriria.great.publish.PublishVideoData
import kotlin.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

object PublishRepository {

    /**
     * 发布视频，在 IO 调度器上通过协程请求
     */
    fun publishVideo(data: PublishVideoData): LiveData<Result<PublishVideoResponse>> =
        DataRepository.fire(Dispatchers.IO) {
            // coroutineScope waits for the async child; if the upload throws, the exception leaves
            // this block instead of reaching Result.success.
            coroutineScope {
                val request = async { NetworkCenter.publishVideo(data) }
                Result.success(request.await())
            }
        }
}
