/*
 * Hosts the feed's tabbed pages. It inflates the layout, fills a ViewPager2Wrapper with an adapter
 * from HomePageFragmentUIIniter, and links a TabLayout to the wrapper's inner ViewPager2 through
 * TabLayoutMediator. Each tab title comes from the page name of the adapter item at that position,
 * which getPageName maps to a fixed label.
 */
package com.miriria.great.framework.page

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.miriria.great.R
import com.miriria.great.framework.CommonPageFragment
import com.miriria.great.framework.HomePageFragmentUIIniter
import com.miriria.uikit.ViewPager2Wrapper

class FeedFragment : CommonPageFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.feed_fragment_root_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val tabViewPager2Wrapper: ViewPager2Wrapper = view.findViewById(R.id.feed_viewpager_wrapper)
        val adapter = HomePageFragmentUIIniter.initialFeedPageBuilder().build(this)
        tabViewPager2Wrapper.adapter = adapter
        tabViewPager2Wrapper.setOffScreenPageLimit(2)
        tabViewPager2Wrapper.logName = "FeedTab"

        val tabLayout: TabLayout = view.findViewById(R.id.feed_tab_layout)
        // An item or page name that is null at this position gives an empty title, since the
        // lambda passes "" to getPageName.
        TabLayoutMediator(
            tabLayout,
            tabViewPager2Wrapper.viewPager2
        ) { tab, position ->
            tab.text = getPageName(adapter.getItem(position)?.pageName ?: "")
        }.attach()
    }

    /**
     * Compares against each FeedPageNameEnum constant's toString key, so a name outside those four
     * keys gets an empty label.
     */
    private fun getPageName(pageName: String): String {
        return when (pageName) {
            FeedPageNameEnum.PAGE_RECOMMEND.toString() -> "推荐"
            FeedPageNameEnum.PAGE_FOLLOW.toString() -> "关注"
            FeedPageNameEnum.PAGE_CITY.toString() -> "城市"
            FeedPageNameEnum.PAGE_OTHER.toString() -> "其它"
            else -> ""
        }
    }
}
