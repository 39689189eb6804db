package com.miriria.great.framework.comment

import com.miriria.great.model.Great

/**
 * 评论界面参数
 */

data class CommentPageParams(
    var great: Great?=null,
    var dismissCallback: (() -> Unit)? = null
)
