// Stand-in for the zhongjh album/camera picker library, which no registry here serves: the
// image loader an app plugs into the picker.
package com.zhongjh.common.engine

import android.net.Uri
import android.widget.ImageView

interface ImageEngine {
    fun loadImage(imageView: ImageView, uri: Uri)
}
