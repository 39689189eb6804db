/*
 * Builds ViewPager2 pages from a list of PagerItem entries, each holding a fragment class, a name,
 * an index and arguments. The Builder collects the entries in call order and passes its list to
 * setData on a new adapter bound to an activity or fragment. createFragment makes a fresh fragment
 * for a position by reflection, and the lookups find an entry's stored pageIndex by its name.
 */
package com.miriria.great.framework

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.miriria.great.framework.page.BaseNameEnum

class SwitchFragmentPagerAdapter: FragmentStateAdapter {
    private var pageSize = 0
    private var totalPages: List<PagerItem>? = null

    constructor(activity: FAmeActivity) : super(activity)
    constructor(fragment: FAmeFragment) : super(fragment)

    override fun getItemCount(): Int {
        return pageSize
    }

    override fun createFragment(position: Int): Fragment {
        // Requires setData to have run. Until then pageSize is 0, so the pager asks for no
        // positions.
        val pageItem = totalPages!![position]
        // Reflective creation needs a public no-argument constructor on each page class.
        val result = pageItem.clazz.newInstance()
        result.arguments = pageItem.args
        return result
    }

    fun setData(pages: List<PagerItem>) {
        // The list is kept by reference. pageSize is taken from its size at this call, so
        // getItemCount follows only that size.
        totalPages = pages
        pageSize = pages.size
    }

    fun getItem(index: Int): PagerItem? {
        // Returns null when no data is set or the index is at or past the end.
        if (totalPages != null && totalPages!!.size > index) {
            return totalPages!![index]
        }
        return null
    }

    fun getIndexByPageName(pageName: String): Int? {
        if (totalPages == null) {
            return null
        }
        for (item in totalPages!!) {
            if (item.pageName == pageName) {
                // Returns the first matching entry's pageIndex as passed to addPage, which does
                // not come from its position in the list.
                return item.pageIndex
            }
        }
        return null
    }

    fun getIndexByPageName(pageNameEnum: BaseNameEnum): Int? {
        if (totalPages == null) {
            return null
        }
        for (item in totalPages!!) {
            // Matches by toString, the same string the enum overload of addPage stores as the page
            // name.
            if (item.pageName == pageNameEnum.toString()) {
                return item.pageIndex
            }
        }
        return null
    }

    /**
     * Every build call hands this same list to a new adapter.
     */
    class Builder {
        private val totalPages = ArrayList<PagerItem>()

        /**
         * 添加任意页面
         *
         * @param clazz         要添加的页面类
         * @param pageNameEnum  该页面的名称枚举，用于区分
         * @param pageIndex     添加该页面的角标，不传递就是默认0
         * @param args          传递给页面的参数列表
         * @return 返回builder，便于链式添加
         */
        fun addPage(
            clazz: Class<out CommonPageFragment>,
            pageNameEnum: BaseNameEnum,
            pageIndex: Int = 0,
            args: Bundle? = null
        ): Builder {
            totalPages.add(PagerItem(clazz, pageNameEnum.toString(), pageIndex, args, pageNameEnum))
            return this
        }

        /**
         * 添加任意页面
         *
         * @param clazz      要添加的页面类
         * @param pageName   添加该页面类的名称，用于区分
         * @param pageIndex  添加该页面的角标，不传递就是默认0
         * @param args       传递给页面的参数列表
         * @return 返回builder，便于链式添加
         */
        fun addPage(
            clazz: Class<out CommonPageFragment>,
            pageName: String,
            pageIndex: Int = 0,
            args: Bundle? = null
        ): Builder {
            totalPages.add(PagerItem(clazz, pageName, pageIndex, args))
            return this
        }

        fun build(fragment: FAmeFragment): SwitchFragmentPagerAdapter {
            val adapter = SwitchFragmentPagerAdapter(fragment)
            adapter.setData(totalPages)
            return adapter
        }

        fun build(activity: FAmeActivity): SwitchFragmentPagerAdapter {
            val adapter = SwitchFragmentPagerAdapter(activity)
            adapter.setData(totalPages)
            return adapter
        }
    }
}
