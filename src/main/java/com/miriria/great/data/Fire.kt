/*
 * Adapts a suspending, Result-producing block to a single LiveData emission.
 */
package com.miriria.great.data

import androidx.lifecycle.LiveDataScope

/**
 * 执行block并把结果发送出去，block抛出异常时发送失败的Result
 * */
private suspend fun <T> LiveDataScope<Result<T>>.fire(block: suspend () -> Result<T>) {
    val result = try {
        block()
    } catch (e: Exception) {
        Result.failure<T>(e)
    }
    // The success path and the caught-failure path both reach this one emit.
    emit(result)
}
