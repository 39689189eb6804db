/*
 * Hosts two UserFansFragment tabs for one user, the users they follow and their followers, under a
 * title taken from the intent extras. Both pages get the same user id plus a page name in their
 * arguments, and TabLayoutMediator labels the tabs by position from tabTitleArray. The activity
 * observes the same two list results as the pages and rewrites each tab label with the number of
 * users returned. The adapter is built before those observers are attached, since updateTabInfo
 * looks up tab indexes through it.
 */
package com.miriria.great.framework.page.fans

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.githang.statusbar.StatusBarCompat
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.miriria.great.R
import com.miriria.great.data.RequestNetViewModel
import com.miriria.great.data.user.UserListResponse
import com.miriria.great.framework.FAmeActivity
import com.miriria.great.framework.SwitchFragmentPagerAdapter
import com.miriria.great.utils.Log
import com.miriria.great.utils.NumUtils
import com.miriria.great.utils.getTAG
import com.miriria.uikit.ViewPager2Wrapper

class UserFansInfoActivity : FAmeActivity() {
    private lateinit var fansTitleView : TextView
    private lateinit var fansTabLayout : TabLayout
    private lateinit var netViewModel: RequestNetViewModel
    private lateinit var fragViewPager2Wrapper: ViewPager2Wrapper
    private lateinit var adapter : SwitchFragmentPagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_fans_info)
        StatusBarCompat.setStatusBarColor(window, Color.WHITE, true)
        fansTitleView = findViewById(R.id.tv_fans_title)
        fansTabLayout = findViewById(R.id.tab_fans)
        fragViewPager2Wrapper = findViewById(R.id.fans_viewpager2_wrapper)
        // Get the Intent that started this activity and extract the string
        val extras = intent.extras
        // Missing extras give user id 0 and an empty title, and both pages still fetch with that
        // id.
        val userId = extras?.getLong(FANS_PAGE_USER_ID) ?: 0L
        val title = extras?.getString(FANS_PAGE_TITLE) ?: ""
        Log.d(getTAG(this), title)
        // set the title
        fansTitleView.text = title

        // set adapter of ViewPager2
        val builder = SwitchFragmentPagerAdapter.Builder()
        // Follows is added with 0 and fans with 1, the same order as tabTitleArray, which the
        // mediator indexes by position.
        builder.addPage(UserFansFragment::class.java, FOLLOWS_PAGE, 0, bundleOf(
            PAGE_NAME to FOLLOWS_PAGE,
            FANS_PAGE_USER_ID to userId)
        )
        builder.addPage(UserFansFragment::class.java, FANS_PAGE, 1, bundleOf(
            PAGE_NAME to FANS_PAGE,
            FANS_PAGE_USER_ID to userId)
        )
        adapter = builder.build(this)
        fragViewPager2Wrapper.adapter = adapter
        TabLayoutMediator(fansTabLayout, fragViewPager2Wrapper.viewPager2) { tab, position ->
            tab.text = tabTitleArray[position]
        }.attach()

        //设置回退
        findViewById<View>(R.id.back_btn).setOnClickListener {
            finish()
        }

        //初始化网络请求操作
        netViewModel = ViewModelProvider(this).get(RequestNetViewModel::class.java)
        // The activity is the owner here and is also the scope the pages use, so results fetched
        // by either page reach these labels.
        netViewModel.followListResult.observe(this, Observer {
            //更新对应标签信息
            updateTabInfo(it, FOLLOWS_PAGE, "关注")
        })
        netViewModel.followerListResult.observe(this, Observer {
            //更新对应标签信息
            updateTabInfo(it, FANS_PAGE, "粉丝")
        })
    }

    private fun updateTabInfo(it: Result<Any?>, pageName: String, tabNamePrefix: String) {
        // A failed Result or a null response leaves the label unchanged, and so does a page name
        // the adapter can't find.
        val userListResponse = it.getOrNull() as UserListResponse? ?: return
        val index = adapter.getIndexByPageName(pageName) ?: return
        // Only code 0 updates the label; a null userList counts as 0, so an empty follower list
        // shows the prefix, a space and NumUtils.numberFilter(0).
        if (userListResponse.code == 0) {
            val count = userListResponse.userList?.size ?: 0
            fansTabLayout.getTabAt(index)?.text = "$tabNamePrefix ${NumUtils.numberFilter(count)}"
        }
    }

    companion object {
        const val FANS_PAGE_USER_ID = "fans_page_user_id"
        const val FANS_PAGE_TITLE = "fans_page_title"
        const val PAGE_NAME = "page_name"
        const val FANS_PAGE = "fans_page"
        const val FOLLOWS_PAGE = "follows_page"
        /**
         * This array is indexed by tab position, and its entries match the prefixes passed to
         * updateTabInfo, so a label only gains a count.
         */
        val tabTitleArray = arrayOf("关注", "粉丝")
    }
}
