/*
 * Keeps a display input bar in step with a controlling one. Text typed into the controlling bar is
 * copied to the other bar, and both send buttons are enabled together. Clicks on either send
 * button go to onSendClickListener, which is read at click time, so it can be assigned after the
 * bars.
 */
package com.miriria.great.framework.comment

import android.view.View
import android.widget.EditText
import com.miriria.great.framework.login.afterTextChanged

/**
 * 评论输入栏的包装类，作用是使得虚假和真实的输入框同步
 */
class CommentInputBarWrapper {
    //假的输入框
    var fakeInputBar: AbsCommentInputBar? = null
        set(value) {
            field = value
            value?.init()
            value?.sendButton?.setOnClickListener {
                onSendClickListener?.onClick(it)
            }
        }
    //真的输入框
    var controlInputBar: AbsCommentInputBar? = null
        set(value) {
            field = value
            value?.init()
            //真的输入框的文字同步到假的输入框
            value?.editText?.afterTextChanged {
                fakeInputBar?.setEditTextContent(it)
                // Text that is empty or only whitespace disables both send buttons.
                setSendButtonEnable(it.isNotBlank())
            }
            value?.sendButton?.setOnClickListener {
                onSendClickListener?.onClick(it)
            }
        }

    fun clearEditTextContent() {
        controlInputBar?.setEditTextContent("")
    }

    fun getControlEditText(): EditText? {
        return controlInputBar?.editText
    }

    //真假输入框的发送按钮状态都设置
    fun setSendButtonEnable(enable: Boolean) {
        fakeInputBar?.sendButton?.isEnabled = enable
        controlInputBar?.sendButton?.isEnabled = enable
    }

    var onSendClickListener: View.OnClickListener? = null
}
