/*
 * Wraps a view's touch and click listeners so that each click is reported together with the raw
 * screen coordinates recorded from the most recent touch event before it.
 */
package com.miriria.uikit.broke

import android.view.View

class BrokenListener {
    private var clickListener: OnClickListener? = null
    var rawX = 0f
    var rawY = 0f

    fun init(view: View, clickListener: OnClickListener) {
        view.setOnTouchListener(iTouchListener)
        this.clickListener = clickListener
        view.setOnClickListener(iClickListener)
    }

    // Remembers the raw touch position so the click callback can report where it happened.
    private val iTouchListener: View.OnTouchListener = View.OnTouchListener { view, event ->
        rawX = event.rawX
        rawY = event.rawY
        // Returning false leaves the touch unconsumed, so the view still handles it and can fire
        // its click listener.
        false
    }

    private val iClickListener: View.OnClickListener = View.OnClickListener { view ->
        clickListener?.onClick(view, rawX, rawY)
    }

    interface OnClickListener {
        fun onClick(clickedView: View, rawX: Float, rawY: Float)
    }
}
