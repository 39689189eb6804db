package com.miriria.great.framework.comment

import android.view.ViewGroup

/**
 * 控制的评论输入框
 */
class ControllCommentInputBar(rootView: ViewGroup) : AbsCommentInputBar(rootView)
