/*
 * Base ValueAnimator whose cancel and draw hooks do nothing and return false unless a subclass
 * overrides them.
 */
package com.miriria.uikit.broke

import android.animation.ValueAnimator
import android.graphics.Canvas

open class AbsBrokenAnimator : ValueAnimator() {
    open fun doCancel(): Boolean {
        return false
    }

    open fun draw(canvas: Canvas): Boolean {
        return false
    }
}
