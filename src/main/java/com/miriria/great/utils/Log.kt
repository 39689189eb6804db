package com.miriria.great.utils

/**
 * The app's log: hands on to android.util.Log.
 */
object Log {
    fun d(tag: String, msg: String) {
        // Always logs at debug level; nothing here filters by build.
        android.util.Log.d(tag, msg)
    }
}
