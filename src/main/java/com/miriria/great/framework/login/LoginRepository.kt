/*
 * Wraps three NetworkCenter user calls (login, registration and fetching user info) in
 * DataRepository.fire blocks on Dispatchers.IO, each producing Result.success of the awaited
 * response.
 */
package com.miriria.great.framework.login

import com.miriria.great.data.DataRepository
import com.miriria.great.data.NetworkCenter
import com.miriria.great.data.user.UserAccountResponse
import com.miriria.great.data.user.UserInfoResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * Holds no state, so the three methods share nothing and may be called in any order.
 */
object LoginRepository {

    fun loginUser(username: String, password: String) =
        DataRepository.fire(Dispatchers.IO) {
            // coroutineScope waits for the async child; if the network call throws, await rethrows
            // it, so no Result is built.
            coroutineScope {
                val netResponse = async {
                    NetworkCenter.loginUser(username, password)
                }
                Result.success(netResponse.await())
            }
        }

    fun registerUser(username: String, password: String) =
        DataRepository.fire(Dispatchers.IO) {
            coroutineScope {
                val netResponse = async {
                    NetworkCenter.registerUser(username, password)
                }
                Result.success(netResponse.await())
            }
        }

    fun getLoggedUserInfo(uid: Long, token: String) =
        DataRepository.fire(Dispatchers.IO) {
            coroutineScope {
                val netResponse = async {
                    NetworkCenter.getUserInfo(uid, token)
                }
                Result.success(netResponse.await())
            }
        }
}
