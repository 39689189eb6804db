/*
 * Builds the page lists for three levels of switching. The root level holds main and profile, the
 * main level holds feed, familiar, message and my tabs, and the feed level holds recommend and
 * other. Each method returns a fresh Builder, so callers get independent lists.
 */
package com.miriria.great.framework

import com.miriria.great.framework.page.FamiliarFragment
import com.miriria.great.framework.page.FeedFragment
import com.miriria.great.framework.page.FeedPageNameEnum
import com.miriria.great.framework.page.MainPageFragment
import com.miriria.great.framework.page.MainPageNameEnum
import com.miriria.great.framework.page.MainRootNameEnum
import com.miriria.great.framework.page.MessageFragment
import com.miriria.great.framework.page.profile.MyProfileFragment
import com.miriria.great.framework.page.profile.ProfilePageFragment
import com.miriria.great.framework.page.video.FeedOtherFragment
import com.miriria.great.framework.page.video.FeedRecommendFragment

/**
 *创建fragment 和菜单
 */
object HomePageFragmentUIIniter {


    fun initialBuilder(): SwitchFragmentPagerAdapter.Builder {
        val builder = SwitchFragmentPagerAdapter.Builder()
        // Pages are registered as classes rather than instances, so no fragment is created here.
        builder.addPage(MainPageFragment::class.java, MainRootNameEnum.PAGE_MAIN, 0)
        builder.addPage(ProfilePageFragment::class.java, MainRootNameEnum.PAGE_PROFILE, 1)
        return builder
    }

    /**
     * Registers four tabs numbered 0 to 3. MyProfileFragment is PAGE_MY at 3, and
     * ProfilePageFragment is the separate root-level page.
     */
    fun initialMainPageBuilder(): SwitchFragmentPagerAdapter.Builder {
        val builder = SwitchFragmentPagerAdapter.Builder()
        builder.addPage(FeedFragment::class.java, MainPageNameEnum.PAGE_FEED, 0)
        builder.addPage(FamiliarFragment::class.java, MainPageNameEnum.PAGE_FAMILIAR, 1)
        builder.addPage(MessageFragment::class.java, MainPageNameEnum.PAGE_MESSAGE, 2)
        builder.addPage(MyProfileFragment::class.java, MainPageNameEnum.PAGE_MY, 3)

        return builder
    }

    /**
     * Registers two pages, with recommend at 0 and other at 1.
     */
    fun initialFeedPageBuilder(): SwitchFragmentPagerAdapter.Builder {
        val builder = SwitchFragmentPagerAdapter.Builder()
        builder.addPage(FeedRecommendFragment::class.java, FeedPageNameEnum.PAGE_RECOMMEND, 0)
        builder.addPage(FeedOtherFragment::class.java, FeedPageNameEnum.PAGE_OTHER, 1)


        return builder
    }
}
