/*
 * Backs a ViewPager with caller-built fragments and titles matched by index; only the shown tab is
 * resumed, the others stay started.
 */
package com.miriria.great.framework.page.profile

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * Pages of a profile's ViewPager: one fragment and one title per tab.
 */
class CommPagerAdapter(
    fm: FragmentManager,
    private val fragments: List<Fragment>,
    private val titles: Array<String>
) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount(): Int = fragments.size

    override fun getItem(position: Int): Fragment = fragments[position]

    /**
     * titles needs at least as many entries as fragments, or a later tab's title throws.
     */
    override fun getPageTitle(position: Int): CharSequence = titles[position]
}
