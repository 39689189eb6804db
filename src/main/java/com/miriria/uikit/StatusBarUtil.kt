/*
 * Makes an activity's status bar transparent so content can draw behind it, with the method chosen
 * by API level. From 21 the window draws its own bar background in a transparent color, and below
 * that it falls back to the translucent status flag where the platform has it.
 */
package com.miriria.uikit

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager

object StatusBarUtil {

    fun setTransparentSystemUI(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window: Window = activity.getWindow()
            // The translucent flags are cleared because the window's status bar color is not
            // applied while they are set.
            window.clearFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                        or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
            )
            // Existing visibility flags are kept, and the two layout flags let content extend
            // under the status bar while insets stay stable.
            val uiFlags = (window.decorView.systemUiVisibility
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
            window.decorView.systemUiVisibility = uiFlags
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        } else { // sdk 21以下设置透明，类似沉浸模式
            setTranslucent(activity)
        }
    }


    private fun setTranslucent(activity: Activity) {
        // 状态栏半透明标志，KITKAT(4.4)及以上可用
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    }
}
