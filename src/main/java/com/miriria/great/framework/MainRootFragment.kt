package com.miriria.great.framework

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.miriria.great.framework.state.HomePageViewModel
import com.miriria.uikit.ViewPager2Wrapper

/**
 * Root pager: the main page, and beside it the profile of the shown video's author.
 */
class MainRootFragment : FAmeFragment() {

    private lateinit var rootViewPager2Wrapper: ViewPager2Wrapper

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        rootViewPager2Wrapper = ViewPager2Wrapper(inflater.context)
        return rootViewPager2Wrapper
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootViewPager2Wrapper.adapter = HomePageFragmentUIIniter.initialBuilder().build(this)
        rootViewPager2Wrapper.logName = "MainRootPage"
        HomePageViewModel.get(requireActivity()).toMainPageEvent.observe(viewLifecycleOwner) {
            rootViewPager2Wrapper.setCurrentItem(0)
        }
    }

    /**
     * Asks the page that is shown; FragmentStateAdapter tags its pages "f" + item id.
     */
    override fun shouldInterceptBack(): Boolean {
        // The current position stands in for the item id. This holds only while the adapter keeps
        // FragmentStateAdapter's default ids, which equal positions.
        val page = childFragmentManager
            .findFragmentByTag("f${rootViewPager2Wrapper.viewPager2.currentItem}")
        // A page not created yet is not found, and the press is then not taken.
        return (page as? FAmeFragment)?.shouldInterceptBack() ?: false
    }
}
