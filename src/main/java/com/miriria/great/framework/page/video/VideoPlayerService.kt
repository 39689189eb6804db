/*
 * Holds one lazily built video view that is moved between host containers, and only starts or
 * pauses it when the caller names the container that currently holds it. recoverPlay records
 * whether playback should resume when the window comes back. Each move resets recoverPlay to true
 * and clears the prepared listener.
 */
package com.miriria.great.framework.page.video

import android.media.MediaPlayer
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.fragment.app.FragmentActivity

/**
 * 回复播放事件
 * 根据窗口状态转变事件: 播放->暂停->回复播放
 * 暂停请求回复播放: 窗口失焦
 *  唯一正常播放状态:    暂停
 *  可以回复暂停: 播放
 * 暂停请求不回复播放: 播放控制中的暂停播放
 *  正在播放或者播放正常，暂停
 *  正在暂停或暂停正常，播放
 * 准备完毕自动触发播放行为:刚进入，刚切换播放资源
 */
class VideoPlayerService(val activity: FragmentActivity) {
    /**
     * 全屏视频view 延迟加载
     *
     * */
    val videoPlayerView by lazy {
        // Built on first access, with activity as the context. It fills the parent's width, wraps
        // its content height and is centred vertically when placed in a RelativeLayout.
        FullScreenVideoView(activity).apply {
            layoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).also { layoutParams ->
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 1)
            }

        }
    }


    //视频的播放状态，用于恢复
    var recoverPlay = true

    fun setVideoPath(path: String) {
        videoPlayerView.setVideoPath(path)
    }

    fun setPreparedListener(preparedListener: MediaPlayer.OnPreparedListener?) {
        videoPlayerView.setOnPreparedListener(preparedListener)
    }

    fun isPlaying() = videoPlayerView.isPlaying

    /**
     * 开始播放视频
     * */
    fun start(boundParent: ViewGroup): Boolean {
        // Returns false without touching playback when isDirectChildViewOf fails for boundParent,
        // so callers can tell whether the call took effect.
        return if (videoPlayerView.isDirectChildViewOf(boundParent)) {
            videoPlayerView.start()
            true
        } else {
            false
        }

    }


    /**
     * 暂停视频播放
     * */
    fun pause(boundParent: ViewGroup): Boolean {
        // Uses the same parent check as start: false means the view was left playing.
        return if (videoPlayerView.isDirectChildViewOf(boundParent)) {
            videoPlayerView.pause()
            true
        } else {
            false
        }
    }

    fun moveToChildOf(parent: ViewGroup) {
        //从父容器中移除
        videoPlayerView.parent?.run {
            (this as ViewGroup).removeView(videoPlayerView)
        }

        //添加进父容器，放在child首位
        parent.addView(videoPlayerView, 0)
        // Runs after every move, so the previous host's prepared listener is dropped and
        // recoverPlay starts at true again.
        reset()
    }

    fun reset() {
        recoverPlay = true
        videoPlayerView.setOnPreparedListener(null)
    }

}
