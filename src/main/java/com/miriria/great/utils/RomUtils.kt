/*
 * Detects a vivo device running Funtouch OS by reading a system property through the getprop
 * command, and caches the answer after the first check.
 */
package com.miriria.great.utils

import android.text.TextUtils
import android.util.Log
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.Locale

object RomUtils {

    private const val FALSE = 2
    private const val TRUE = 1
    private const val UNKNOWN = 3

    /**
     * Tri-state cache: UNKNOWN until the first call, then TRUE or FALSE for the life of the
     * process.
     */
    private var isVivoRom = UNKNOWN

    fun isVivoRom(): Boolean {
        if (isVivoRom == UNKNOWN) {
            val vivoSystemName = getSystemProperty("ro.vivo.os.name")
            // A missing or unreadable property yields null, which counts as FALSE and is cached,
            // so a failed read is never retried.
            isVivoRom = if (!TextUtils.isEmpty(vivoSystemName) && vivoSystemName?.lowercase(Locale.ROOT)
                    ?.contains("funtouch") == true
            ) TRUE else FALSE
        }
        return isVivoRom == TRUE
    }

    private fun getSystemProperty(propName: String): String? {
        var line: String? = null
        var input: BufferedReader? = null
        try {
            val process = Runtime.getRuntime().exec("getprop $propName")
            input = BufferedReader(InputStreamReader(process.inputStream), 1024)
            // Only the first line of output is kept. The reader is closed here and again in
            // finally, where closing it a second time has no effect.
            line = input.readLine()
            input.close()
        } catch (ex: IOException) {
            Log.e(TAG, "Unable to read sysprop $propName", ex)
        } finally {
            try {
                input?.close()
            } catch (e: IOException) {
                Log.e(TAG, "Exception while closing InputStream", e)
            }
        }
        return line
    }
}
