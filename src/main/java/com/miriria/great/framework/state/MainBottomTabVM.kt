/*
 * Holds page-valued event holders, each starting at PAGE_FEED, which the bottom tab view obtains
 * from its activity so that other holders of that activity can see them.
 */
package com.miriria.great.framework.state

import androidx.lifecycle.ViewModel

import com.miriria.great.framework.page.MainPageNameEnum
import com.miriria.jlivedata.JLiveData

class MainBottomTabVM : ViewModel() {
    val onBottomTabClickEvent: JLiveData<MainPageNameEnum> =
        JLiveData(MainPageNameEnum.PAGE_FEED)

    val onBottomLongPressEvent: JLiveData<MainPageNameEnum> =
        JLiveData(MainPageNameEnum.PAGE_FEED)

    val onBottomDoubleTabClickEvent: JLiveData<MainPageNameEnum> =
        JLiveData(MainPageNameEnum.PAGE_FEED)


    /**
     * The tab view only reads this one, to recolor its tabs.
     */
    val onTurnPageEvent: JLiveData<MainPageNameEnum> =
        JLiveData(MainPageNameEnum.PAGE_FEED)
}
