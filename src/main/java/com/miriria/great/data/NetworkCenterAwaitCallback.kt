/*
 * Resumes a suspended coroutine with the outcome of one Retrofit call, turning success into a
 * value and failure into an exception.
 */
package com.miriria.great.data

import com.miriria.great.utils.Log
import com.miriria.great.utils.TAG

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Callback<T> 和 Continuation<T> 有非常相似的结构, 可以复用
 * */
class NetworkCenterAwaitCallback<T>(
    private val continuation: Continuation<T>
) : Callback<T> {

    override fun onResponse(call: Call<T>, response: Response<T>) {
        // Retrofit's body() is null for non-2xx responses as well as for empty bodies, so those
        // cases also resume with an exception instead of a value.
        response.body()?.let {
            continuation.resume(it)
        } ?: continuation.resumeWithException(RuntimeException("Response body is null"))
    }

    /**
     * Transport-level failures are logged with their stack trace and then thrown at the suspended
     * caller.
     */
    override fun onFailure(call: Call<T>, t: Throwable) {
        Log.d(TAG, "Request Failure ${t.stackTraceToString()}")
        continuation.resumeWithException(t)
    }
}
