/*
 * An image-only bottom tab that inflates its layout into itself when it is built and keeps the
 * image view, whose background setIcon replaces.
 */
package com.miriria.great.framework.tab

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView

import com.miriria.great.R

class IconTab @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = 0
) :
    MainTab(context, attributeSet, defStyle) {
    val tabImageView: ImageView

    init {
        LayoutInflater.from(context).inflate(R.layout.tab_icon_root_view, this, true)
        tabImageView = findViewById(R.id.tab_imageview)
    }

    fun setIcon(drawable: Drawable) {
        // Setting the background rather than the image source stretches the drawable to the view's
        // bounds.
        tabImageView.background = drawable
    }
}
