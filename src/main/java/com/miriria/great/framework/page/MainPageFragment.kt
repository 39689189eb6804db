/*
 * Shows the app's main pages in a ViewPager2Wrapper that cannot be swiped. Pages change only when
 * a bottom-tab click is posted to a MainBottomTabVM scoped to the host activity. onViewCreated
 * builds the pager before observeVM attaches the observer that drives it. The personal and publish
 * tabs go through LoginUtil.requestLogin first. shouldInterceptBack returns to the feed tab by
 * posting the same click event.
 */
package com.miriria.great.framework.page

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager2.widget.ViewPager2
import com.miriria.great.R
import com.miriria.great.framework.CommonPageFragment
import com.miriria.great.framework.HomePageFragmentUIIniter
import com.miriria.great.framework.SwitchFragmentPagerAdapter
import com.miriria.great.framework.login.LoginUtil
import com.miriria.great.framework.state.MainBottomTabVM
import com.miriria.great.framework.tab.MainBottomTabView
import com.miriria.great.publish.PublishActivity
import com.miriria.uikit.ViewPager2Wrapper

class MainPageFragment : CommonPageFragment() {


    private lateinit var mainBottomTabView: MainBottomTabView
    lateinit var tabViewPager2Wrapper: ViewPager2Wrapper
    /**
     * Assigned in observeVM from the activity's ViewModelProvider, so other components of the same
     * activity share this instance.
     */
    var bottomTabVM: MainBottomTabVM? = null
    private lateinit var adapter: SwitchFragmentPagerAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.main_page_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tabViewPager2Wrapper = view.findViewById(R.id.tab_viewpager2_wrapper)
        adapter = HomePageFragmentUIIniter.initialMainPageBuilder().build(this)
        tabViewPager2Wrapper.adapter = adapter
        tabViewPager2Wrapper.logName = "MainFeedPage"
        tabViewPager2Wrapper.setOverScrollMode(View.OVER_SCROLL_NEVER)
        tabViewPager2Wrapper.viewPager2.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        // With swiping disabled, the page changes only through the setCurrentItem calls in the
        // observer below.
        tabViewPager2Wrapper.setUserInputEnabled(false)
        tabViewPager2Wrapper.setOffScreenPageLimit(3)

        mainBottomTabView = view.findViewById(R.id.main_bottom_tab_buttons)
        // The cast requires the wrapper's RecyclerView to use a LinearLayoutManager. Turning off
        // recycleChildrenOnDetach keeps its children from being recycled when it is detached from
        // the window.
        val layoutManager = tabViewPager2Wrapper.recyclerView.layoutManager
        (layoutManager as LinearLayoutManager).recycleChildrenOnDetach = false
        observeVM()
    }

    private fun observeVM() {
        // The cast throws if the fragment's context is not a FragmentActivity.
        bottomTabVM =
            ViewModelProvider(context as FragmentActivity).get(MainBottomTabVM::class.java)
        // Observing with viewLifecycleOwner stops delivery once the view is destroyed. Each
        // handled tab posts onTurnPageEvent only after the pager has moved.
        bottomTabVM?.onBottomTabClickEvent?.observe(
            viewLifecycleOwner,
            Observer { mainPageNameEnum ->
                when (mainPageNameEnum) {
                    // Pager positions are fixed at feed 0, familiar 1, message 2 and personal 3,
                    // so they must match the page order the builder produces.
                    MainPageNameEnum.PAGE_FEED -> {
                        tabViewPager2Wrapper.setCurrentItem(0, false)
                        bottomTabVM?.onTurnPageEvent?.value = mainPageNameEnum
                    }
                    MainPageNameEnum.PAGE_FAMILIAR -> {
                        tabViewPager2Wrapper.setCurrentItem(1, false)
                        bottomTabVM?.onTurnPageEvent?.value = mainPageNameEnum
                    }
                    MainPageNameEnum.PAGE_MESSAGE -> {
                        tabViewPager2Wrapper.setCurrentItem(2, false)
                        bottomTabVM?.onTurnPageEvent?.value = mainPageNameEnum
                    }
                    MainPageNameEnum.PAGE_MY -> {
                        // The first lambda shows a centred toast. Only the trailing lambda moves
                        // to position 3 and posts onTurnPageEvent, so the pager stays where it is
                        // unless requestLogin calls that lambda.
                        LoginUtil.requestLogin(
                            this@MainPageFragment, {
                                val toast = Toast.makeText(context,
                                    "需要登陆后才能打开个人详情信息页",
                                    Toast.LENGTH_SHORT)
                                toast.setGravity(Gravity.CENTER, 0, 0)
                                toast.show()
                            }) {
                            tabViewPager2Wrapper.setCurrentItem(3, false)
                            bottomTabVM?.onTurnPageEvent?.value = mainPageNameEnum
                        }
                    }
                    MainPageNameEnum.PAGE_PUBLISH -> {
                        // Publish has no pager position. The trailing lambda opens PublishActivity
                        // instead and posts no onTurnPageEvent.
                        LoginUtil.requestLogin(
                            this@MainPageFragment, {
                                val toast = Toast.makeText(context,
                                    "需要登陆后才能使用相机",
                                    Toast.LENGTH_SHORT)
                                toast.setGravity(Gravity.CENTER, 0, 0)
                                toast.show()
                            }) {
                            startActivity(Intent(activity, PublishActivity::class.java))
                        }
                    }
                }
            })
    }

    /**
     * Returns true, consuming back, when the shown page is not the feed, and posts PAGE_FEED so
     * the observer moves to position 0. For example, on message (2), the first back goes to 0 and
     * the next back returns false. It also returns false when the adapter has no item at the
     * current position.
     */
    override fun shouldInterceptBack(): Boolean {
        val fragment =
            adapter.getItem(tabViewPager2Wrapper.viewPager2.currentItem) ?: return false
        if (fragment.pageName != MainPageNameEnum.PAGE_FEED.toString()) {
            bottomTabVM?.onBottomTabClickEvent?.value = MainPageNameEnum.PAGE_FEED
            return true
        }
        return false
    }

}
