/*
 * Base for a comment input bar inside a given root view. It looks up the edit field and the send
 * button by fixed ids on first access and caches them. Subclasses can override init and both
 * getters to supply other views.
 */
package com.miriria.great.framework.comment

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.miriria.great.R

/**
 * 评论的输入栏的抽象类
 */
abstract class AbsCommentInputBar(
    protected val rootView: ViewGroup
) {
    protected var editView: EditText? = null
    protected var btnSend: View? = null

    open fun init() {
    }

    fun setEditTextContent(text: String?) {
        val edit = editText
        if (text == null) {
            edit?.setText(null)
        } else {
            // A non-null value is set from its character array. A null clears the field.
            val chars = text.toCharArray()
            edit?.setText(chars, 0, chars.size)
        }
    }

    open val editText: EditText?
        get() {
            // Looks up the view only once. If the id is missing the field stays null, and the
            // lookup is retried on the next access.
            if (editView == null) {
                editView = rootView.findViewById(R.id.comment_edit)
            }
            return editView
        }

    open val sendButton: View?
        get() {
            if (btnSend == null) {
                btnSend = rootView.findViewById(R.id.btn_send)
            }
            return btnSend
        }

}
