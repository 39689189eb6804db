/*
 * Makes the inherited edit text unfocusable and input-free, so the bar takes taps without gaining
 * focus or opening the soft keyboard.
 */
package com.miriria.great.framework.comment

import android.text.InputType
import android.view.ViewGroup

/**
 * 伪评论输入框
 *
 * 负责吸收点击事件，显示为无输入焦点和不弹出输入法
 */
class FakeCommentInputBar(rootView: ViewGroup) : AbsCommentInputBar(rootView) {
    override fun init() {
        editText?.apply {
            isFocusable = false
            isFocusableInTouchMode = false
            inputType = InputType.TYPE_NULL
        }
    }
}
