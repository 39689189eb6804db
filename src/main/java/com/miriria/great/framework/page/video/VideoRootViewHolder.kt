/*
 * Drives the shared player from the item's selection and window events. Selecting the item moves
 * the view under rootView and loads playUrl; once the video is prepared it starts looping, and the
 * cover is hidden 200 ms later. Unselecting pauses and then stops the video. onPause, onResume and
 * onPlayStateChange coordinate through recoverPlay: a window pause keeps it true so playback
 * resumes, while a toggle that pauses sets it false.
 */
package com.miriria.great.framework.page.video

import android.media.MediaPlayer
import android.os.CountDownTimer
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.miriria.great.framework.state.HomePageViewModel
import com.miriria.great.model.Great

/**
 * 视频播放 ViewHolder
 */
open class VideoRootViewHolder(fragment: Fragment, itemView: View) :
    RootViewHolder(fragment, itemView) {

    /**
     * itemView.context must be a FragmentActivity, or this cast throws while the holder is being
     * constructed.
     */
    private val videoPlayerService = HomePageViewModel.get(itemView.context as FragmentActivity).videoPlayerService
    override fun onBind(great: Great) {
        super.onBind(great)
    }

    override fun onSelect() {
        super.onSelect()
        // Must run before setPreparedListener, because moveToChildOf clears the listener; moving
        // afterwards would discard the one set below.
        videoPlayerService.moveToChildOf(rootView)
        // With a null playUrl the view is still moved, but nothing is loaded.
        great?.playUrl?.let {
            videoPlayerService.setVideoPath(it)
            videoPlayerService.setPreparedListener { mp: MediaPlayer ->
                videoPlayerService.start(rootView)
                mp.isLooping = true
                // A single 200 ms interval, so only onFinish does work: it hides the cover 200 ms
                // after preparation instead of immediately.
                object : CountDownTimer(200, 200) {
                    override fun onFinish() {
                        //隐藏封面
                        coverImage.visibility = View.GONE
                    }

                    override fun onTick(millisUntilFinished: Long) {
                    }
                }.start()
            }
        }

    }

    override fun onUnSelect() {
        videoPlayerService.pause(rootView)
        //释放视频播放状态
        videoPlayerService.videoPlayerView.stopPlayback()
        super.onUnSelect()
    }

    override fun onUnBind() {
        super.onUnBind()
    }

    override fun onResume() {
        // False after a toggle-pause, so returning to the window leaves the video paused with
        // ivPlay visible.
        if (videoPlayerService.recoverPlay) {
            if (videoPlayerService.start(rootView)) {
                ivPlay.visibility = View.GONE
            }
        }
        super.onResume()
    }

    override fun onPause() {
        if (videoPlayerService.isPlaying()) {
            if (videoPlayerService.pause(rootView)) {
                //播放窗口切换回来时恢复播放
                videoPlayerService.recoverPlay = true
                ivPlay.visibility = View.VISIBLE
            }
        }
        super.onPause()
    }

    override fun onPlayStateChange() {

        // Playing and pause succeeds → paused, no resume. Not playing → start. If rootView no
        // longer holds the view, both calls fail and nothing changes.
        if (videoPlayerService.isPlaying() && videoPlayerService.pause(rootView)) {
            //播放窗口切换回来时不恢复播放
            videoPlayerService.recoverPlay = false
            ivPlay.visibility = View.VISIBLE
        } else if (videoPlayerService.start(rootView)) {
            //播放窗口切换回来时恢复播放
            videoPlayerService.recoverPlay = true
            ivPlay.visibility = View.GONE
        }
    }

}
