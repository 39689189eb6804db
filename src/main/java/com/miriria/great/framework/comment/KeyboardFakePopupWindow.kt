/*
 * Detects the soft keyboard through a zero-width, full-height popup that resizes with the input
 * method, and measures its visible frame on each global layout. show() attaches the listener and
 * shows the popup. onGlobalLayout reports openings through a main-thread handler and reports
 * closings directly. release() resets the shared height and open flag, drops queued openings and
 * detaches the listener, so show() must be called again to resume detection.
 */
package com.miriria.great.framework.comment

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.PopupWindow
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

/**
 * 键盘popupWindow，用于探测键盘开启与关闭
 *
 * 窗口宽度被严格控制为 0，所以用户基本无法察觉到。
 */
class KeyboardFakePopupWindow(val context: Context, val anchorView: View, val lifecycleOwner: LifecycleOwner) : PopupWindow(),ViewTreeObserver.OnGlobalLayoutListener{

    /**
     * Last height reported as open; a new onOpened is queued only when the height changes, and
     * closing resets it to 0.
     */
    private var lastKeyboardHeight = 0
    private var isSoftKeyboardOpened = false
    private val rect: Rect =  Rect()

    /**
     * Largest visible-frame bottom seen so far, taken as the height with no keyboard; it only
     * grows and is never reset.
     */
    private var screenHeight: Int = 0

    private var keyboardStateListener: OnKeyboardStateListener?=null

    init {
        contentView = View(context)

            //仅用于判断键盘的状态，所以需要控制成窗口最小
            width = 0
            height = ViewGroup.LayoutParams.MATCH_PARENT
            setBackgroundDrawable(ColorDrawable(0))
            // Adjust-resize with the input method needed lets this window shrink when the keyboard
            // appears, and that shrinking is what onGlobalLayout measures.
            softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            inputMethodMode = INPUT_METHOD_NEEDED
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                windowLayoutType = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG
            }

    }

    override fun onGlobalLayout() {
        // Layouts while the owner is below STARTED are ignored and change no state.
        if (!lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)){
            return
        }
        contentView.getWindowVisibleDisplayFrame(rect)
        //记录出现过的最大可见底部作为屏幕高度
        if (rect.bottom > screenHeight) {
            screenHeight = rect.bottom
        }
        val keyboardHeight = screenHeight - rect.bottom
        // Example: screenHeight 2000 and rect.bottom 1200 give 800, which is not above 1240 but is
        // above 333, so the keyboard counts as open. A height above 62% of screenHeight returns
        // here without changing any state.
        if (keyboardHeight > screenHeight * 0.62) {
            //键盘高度占比过大，该判断并不准确，需要额外的限制下，否则会导致面板关闭
            return
        }
        if (keyboardHeight > screenHeight / 6) {
            //键盘高度大于 1/6 则认为键盘打开
            isSoftKeyboardOpened = true
            if (lastKeyboardHeight != keyboardHeight) {
                lastKeyboardHeight = keyboardHeight
                openKeyboardJustOnce(keyboardHeight)
            }
        } else {
            //键盘收缩了
            if (isSoftKeyboardOpened) {
                isSoftKeyboardOpened = false
                lastKeyboardHeight = 0
                keyboardStateListener?.onClosed()
            }
        }
    }

    /**
     * The new message is obtained but not yet queued, so removeMessages drops only older pending
     * openings, and the listener gets just the latest height.
     */
    private fun openKeyboardJustOnce(keyboardHeight: Int) {
        val msg = mHandler.obtainMessage(MSG_OPEN)
        msg.arg1 = keyboardHeight
        //确保只执行最后一次消息
        mHandler.removeMessages(MSG_OPEN)
        mHandler.sendMessageDelayed(msg, 0)
    }

    private val MSG_OPEN = 1

    private val mHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            keyboardStateListener?.onOpened(msg.arg1)
        }
    }

    /**
     * 展示窗口
     */
    fun show() {
        // Removed first, so a second show() before release() doesn't register it twice.
        contentView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        contentView.viewTreeObserver.addOnGlobalLayoutListener(this)
        anchorView.post { showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0) }
    }

    /**
     * 释放窗口
     */
    fun release() {
        lastKeyboardHeight = 0
        isSoftKeyboardOpened = false
        mHandler.removeMessages(MSG_OPEN)
        contentView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
        // The popup is dismissed only when the context is an Activity that is not finishing;
        // otherwise only state and the listener are cleared.
        val activity = context as? Activity
        activity?.apply {
            if (activity.isFinishing == false){
                dismiss()
            }
        }

    }

    /**
     * 设置键盘状态监听
     *
     * @param listener
     */
    fun setKeyboardStateListener(listener: OnKeyboardStateListener) {
        keyboardStateListener = listener
    }

    interface OnKeyboardStateListener {
        fun onOpened(keyboardHeight: Int)
        fun onClosed()
    }
}
