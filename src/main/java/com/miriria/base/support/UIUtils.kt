/*
 * Converts dp to pixels, hides the soft keyboard and caches the screen size. Width and height are
 * measured once from the default display and reused; they are measured again only while either one
 * is still zero. A pool of up to two Point objects is used to hold the measured size.
 */
package com.miriria.base.support

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.os.Build
import android.view.Display
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.core.util.Pools

object UIUtils {

    /**
     * Added so that truncating the result to Int rounds to nearest: 10dp at density 2.75 gives
     * 27.5 + 0.5 = 28.0.
     */
    private const val FLOAT_BIAS = 0.5f

    private var screenHeight: Int = 0
    private var screenWidth: Int = 0

    private val pointPools: Pools.SynchronizedPool<Point> = Pools.SynchronizedPool(2)

    /**
     * A null context returns 0 instead of converting.
     */
    fun dip2Px(context: Context?, dipValue: Float): Float {
        return if (context != null) {
            val scale = context.resources.displayMetrics.density
            dipValue * scale + FLOAT_BIAS
        } else 0f
    }

    /**
     * Uses the global context, so AppContextManager.init must have run.
     */
    fun dip2Px(dipValue: Float): Float {
        val scale = AppContextManager.applicationContext.resources.displayMetrics.density
        return dipValue * scale + FLOAT_BIAS
    }

    fun closeKeyboard(activity: Activity, window: Window) {
        val inputManager =
            activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(window.decorView.windowToken, 0);
    }

    fun getScreenHeight(context: Context): Int {
        // If the display was unavailable, both sizes stay 0 and every call measures again.
        if (screenHeight == 0 || screenWidth == 0) {
            initScreenSize(context)
        }
        return screenHeight
    }

    fun getScreenWidth(context: Context): Int {
        if (screenHeight == 0 || screenWidth == 0) {
            initScreenSize(context)
        }
        return screenWidth
    }

    private fun initScreenSize(context: Context) {
        val manager = context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
        val display: Display?
        if (manager != null) {
            display = manager.defaultDisplay
            // The pool may be empty, in which case a new Point is made; it is released on every
            // path that takes one.
            var size: Point? = pointPools.acquire()
            if (size == null) {
                size = Point()
            }
            if (display == null) {
                pointPools.release(size)
                return
            }
            // getRealSize, from API 17, includes system decoration areas; older versions fall back
            // to getSize.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                display.getRealSize(size)
            } else {
                display.getSize(size)
            }
            screenHeight = size.y
            screenWidth = size.x

            pointPools.release(size)
        } else {
            // Without a WindowManager, display metrics give the size instead.
            screenHeight = context.resources.displayMetrics.heightPixels
            screenWidth = context.resources.displayMetrics.widthPixels
        }
    }

}
