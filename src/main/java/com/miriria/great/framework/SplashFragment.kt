package com.miriria.great.framework

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.miriria.great.R

/**
 * Splash shown above the root pager; it removes itself after a short moment.
 */
class SplashFragment : FAmeFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return TextView(inflater.context).apply {
            setText(R.string.app_name)
            textSize = 32f
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.BLACK)
            // Takes the taps while shown, so nothing below reacts through the splash.
            isClickable = true
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The posted runnable is not removed when the view goes, so isAdded keeps it from removing
        // a fragment already detached.
        Handler(Looper.getMainLooper()).postDelayed({
            if (isAdded) {
                // The delay may end after the state was saved, where a plain commit would throw.
                parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
            }
        }, SPLASH_TIME)
    }

    companion object {
        const val SPLASH_TIME = 1000L
    }
}
