/*
 * Wraps the network calls for a user's own and favorite video lists, each run through
 * DataRepository.fire on the IO dispatcher and wrapped as a successful Result.
 */
package com.miriria.great.framework.page.profile

import com.miriria.great.data.DataRepository
import com.miriria.great.data.NetworkCenter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

object ProfileDataRepository {

    fun myVideoList(userId: Long) = DataRepository.fire(Dispatchers.IO) {
        coroutineScope {
            // coroutineScope waits for this child call, and an exception from it is rethrown here
            // instead of reaching Result.success.
            val videoList = async {
                NetworkCenter.myVideoList(userId)
            }.await()

            Result.success(videoList)
        }
    }

    fun favoriteVideoList(userId: Long) = DataRepository.fire(Dispatchers.IO) {
        coroutineScope {
            val videoList = async {
                NetworkCenter.favoriteVideoList(userId)
            }.await()

            Result.success(videoList)
        }
    }

}
