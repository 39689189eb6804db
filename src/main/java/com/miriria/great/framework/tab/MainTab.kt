/*
 * Base FrameLayout for bottom tabs, implementing IMainTab with no-op notice methods so subclasses
 * only add their own content.
 */
package com.miriria.great.framework.tab

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

open class MainTab @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = 0
) :
    FrameLayout(context, attributeSet, defStyle), IMainTab {
    override fun setNoticeDot(show: Boolean) {
    }

    override fun setNoticeNumber(number: Int) {
    }
}
