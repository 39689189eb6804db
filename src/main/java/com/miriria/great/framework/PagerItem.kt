package com.miriria.great.framework

import android.os.Bundle
import com.miriria.great.framework.page.BaseNameEnum

/**
 * One page of a SwitchFragmentPagerAdapter: the class it is built from, its name and index, and
 * the arguments handed to it.
 */
data class PagerItem(
    val clazz: Class<out CommonPageFragment>,
    val pageName: String,
    val pageIndex: Int,
    val args: Bundle?,
    val pageNameEnum: BaseNameEnum? = null
)
