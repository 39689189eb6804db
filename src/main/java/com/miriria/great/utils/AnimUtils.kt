/*
 * Builds preconfigured view animations: scale and rotation pivot on the view's center, while scale
 * and translation decelerate and can start after a delay. Each call returns a new, unstarted
 * animation for the caller to attach to a view.
 */
package com.miriria.great.utils

import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.animation.RotateAnimation
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation

object AnimUtils {

    fun scaleAnim(time: Long, from: Float, to: Float, offsetTime: Long): ScaleAnimation {
        // Uses the same factor on both axes with the pivot at half the view's own size, so going
        // from 1f to 0.8f shrinks the view toward its center.
        val scaleAnim =
            ScaleAnimation(from, to, from, to, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        scaleAnim.startOffset = offsetTime
        scaleAnim.interpolator = DecelerateInterpolator()
        scaleAnim.duration = time
        return scaleAnim
    }

    /**
     * Uses the default interpolator and no start offset.
     */
    fun rotateAnim(time: Long, fromDegrees: Int, toDegrees: Float): RotateAnimation {
        val anim =
            RotateAnimation(fromDegrees.toFloat(), toDegrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        anim.duration = time
        return anim
    }

    fun translationAnim(
        time: Long,
        fromX: Float,
        toX: Float,
        fromY: Float,
        toY: Float,
        offsetTime: Long
    ): TranslateAnimation {
        // The four-argument constructor treats the values as absolute pixel offsets.
        val anim = TranslateAnimation(fromX, toX, fromY, toY)
        anim.duration = time
        anim.interpolator = DecelerateInterpolator()
        anim.startOffset = offsetTime
        return anim
    }

    /**
     * Unlike the others, the duration is the third argument, and no interpolator is set.
     */
    fun alphaAnim(fromAlpha: Float, toAlpha: Float, duration: Long, offsetTime: Long): AlphaAnimation {
        return AlphaAnimation(fromAlpha, toAlpha).also {
            it.duration = duration
            it.startOffset = offsetTime
        }
    }
}
