package com.miriria.executor

import android.os.Looper

/**
 * Tells JLiveData whether the caller runs on the main thread.
 */
class ArchTaskExecutor private constructor() {

    val isMainThread: Boolean
        get() = Looper.getMainLooper().thread == Thread.currentThread()

    companion object {
        private val instance = ArchTaskExecutor()

        @JvmStatic
        fun getInstance(): ArchTaskExecutor = instance
    }
}
