// Stand-in for the StatusBarCompat library, which no registry here serves: colours the status bar
// and picks dark or light icons on it.
package com.githang.statusbar

import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager

object StatusBarCompat {
    /** Sets the status bar to [color]; [lightStatusBar] = dark icons for a light bar (API 23+). */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun setStatusBarColor(window: Window, color: Int, lightStatusBar: Boolean) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decor = window.decorView
            val flags = decor.systemUiVisibility
            decor.systemUiVisibility = if (lightStatusBar) flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            else flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }
}
