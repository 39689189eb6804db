/*
 * Turns taps into a slideshow: the base tap hook advances an index that wraps around the image
 * list, with the cover as fallback.
 */
package com.miriria.great.framework.page.video

import android.view.View
import androidx.fragment.app.Fragment
import com.miriria.great.model.Great

/**
 * Image page: shows the Great's first image; a tap shows the next one.
 */
class ImageRootViewHolder(fragment: Fragment, itemView: View) : RootViewHolder(fragment, itemView) {

    private var imageIndex = 0

    override fun onBind(great: Great) {
        super.onBind(great)
        imageIndex = 0
        showImage()
    }

    override fun onPlayStateChange() {
        val count = great?.imageModel?.images?.size ?: 0
        if (count > 1) {
            // With 3 images the index runs 0, 1, 2, 0.
            imageIndex = (imageIndex + 1) % count
            showImage()
        }
    }

    private fun showImage() {
        val url = great?.imageModel?.images?.getOrNull(imageIndex) ?: great?.coverUrl
        coverImage.setImageURI(url)
    }
}
