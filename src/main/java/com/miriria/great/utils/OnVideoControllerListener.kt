package com.miriria.great.utils

/**
 * Callbacks for taps on a video's head, like, comment, share and follow controls.
 */
interface OnVideoControllerListener {
    fun onHeadClick()
    fun onLikeClick()
    fun onCommentClick()
    fun onShareClick()
    fun onFollowClick()
}
