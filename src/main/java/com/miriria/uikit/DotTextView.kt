/*
 * Shows text clipped to a circle. Measurement forces a square as large as the longer measured
 * side, a size change rebuilds a circular path, and drawing clips to that path.
 */
package com.miriria.uikit

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import kotlin.math.max

class DotTextView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet?=null, defStyle:Int=0): AppCompatTextView(context, attributeSet, defStyle) {

    private val mPath = Path()
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Example: a measured size of 40×24 becomes 40×40, so the circle of radius w/2 fills the
        // view exactly.
        val max = max(measuredWidth, measuredHeight)
        setMeasuredDimension(max, max)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        mPath.reset()
        // At zero size the path stays empty, and draw then skips clipping.
        if (w > 0 && h > 0) {
            mPath.addCircle(w/2.0f, h/2.0f, w/2.0f, Path.Direction.CW)
        }
    }

    override fun draw(canvas: Canvas) {
        if (!mPath.isEmpty) canvas.clipPath(mPath)
        super.draw(canvas)
    }

}
