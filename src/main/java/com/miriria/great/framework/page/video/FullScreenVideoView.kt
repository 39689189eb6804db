package com.miriria.great.framework.page.video

import android.content.Context
import android.view.ViewGroup
import android.widget.VideoView

/**
 * A VideoView that fills its parent instead of keeping the video's size.
 */
class FullScreenVideoView(context: Context) : VideoView(context) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Takes the size the parent offers and ignores the video's. An unspecified measure spec
        // gives 0.
        setMeasuredDimension(
            getDefaultSize(0, widthMeasureSpec),
            getDefaultSize(0, heightMeasureSpec)
        )
    }

    fun isDirectChildViewOf(parent: ViewGroup): Boolean = this.parent === parent
}
