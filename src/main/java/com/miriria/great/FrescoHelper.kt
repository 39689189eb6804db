/*
 * Configures Fresco SimpleDraweeViews with center-cropped placeholder and failure images. It also
 * loads a URI and then sets the view's height from the image's aspect ratio. The resize runs in
 * the controller listener once the final image is set, so it comes after the load.
 */
package com.miriria.great

import android.graphics.drawable.Animatable
import android.net.Uri

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo

object FrescoHelper {

    fun setPlaceHolderImage(simpleView: SimpleDraweeView, resId: Int) {
        simpleView.hierarchy.setPlaceholderImage(resId, ScalingUtils.ScaleType.CENTER_CROP)
    }

    fun setFailureImage(simpleView: SimpleDraweeView, resId: Int) {
        simpleView.hierarchy.setFailureImage(resId)
        // Applies to the loaded image itself, not only the failure image.
        simpleView.hierarchy.actualImageScaleType = ScalingUtils.ScaleType.CENTER_CROP
    }

    fun setUriForAutoHeight(simpleView: SimpleDraweeView, uriString: String?, imageWidth: Int = 0) {
        // A null string returns early and leaves the view's current controller in place.
        if (uriString == null) return
        val uri = Uri.parse(uriString)
        val controller = Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).setTapToRetryEnabled(true).setControllerListener(object : BaseControllerListener<ImageInfo>() {
            override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, animatable: Animatable?) {
                super.onFinalImageSet(id, imageInfo, animatable)
                imageInfo ?: return
                val params = simpleView.layoutParams
                // With the default imageWidth of 0, the view's current width is used, which is 0
                // before layout.
                val newImageWidth = if (imageWidth > 0) imageWidth else simpleView.width
                // Skipped while there is no width to scale by or the image reports zero width,
                // which also avoids dividing by zero; the view's own height may be 0.
                if (newImageWidth > 0 && imageInfo.width > 0) {
                    // Example: width 600 and image 1200x800 give 600*800/1200 = 400; integer
                    // division drops any remainder.
                    params.height = newImageWidth * imageInfo.height / imageInfo.width
                    simpleView.layoutParams = params
                }
            }

        }).build()
        simpleView.controller = controller
    }
}
