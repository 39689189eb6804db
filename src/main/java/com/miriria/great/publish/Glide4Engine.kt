/*
 * Plugs Glide into the album picker's ImageEngine; each load is tied to the image view's context.
 */
package com.miriria.great.publish

import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.zhongjh.common.engine.ImageEngine

/** Loads picker images with Glide. */
class Glide4Engine : ImageEngine {
    override fun loadImage(imageView: ImageView, uri: Uri) {
        Glide.with(imageView.context).load(uri).into(imageView)
    }
}
