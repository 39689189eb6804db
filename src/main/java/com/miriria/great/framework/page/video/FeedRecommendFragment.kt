/*
 * Shows a vertically paged, swipe-refreshable video feed whose items come from RequestNetViewModel
 * through one observer that appends them to VideoAdapter. Paging, pull-to-refresh and a double tap
 * on the feed tab all issue fetches, and isFetchingData keeps a second request from starting while
 * one is outstanding. A refresh sets shouldStopRefresh, which makes the observer stop the spinner
 * on a timer and add the results after a delay. Each page change unselects the old holder, selects
 * the new one and may trigger a load-more.
 */
package com.miriria.great.framework.page.video

import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2
import com.jeremyliao.liveeventbus.LiveEventBus
import com.miriria.great.R
import com.miriria.great.data.RequestNetViewModel
import com.miriria.great.framework.CommonPageFragment
import com.miriria.great.framework.GreatManager
import com.miriria.great.framework.page.MainPageNameEnum
import com.miriria.great.framework.page.profile.ProfilePageFragment
import com.miriria.great.framework.state.HomePageViewModel
import com.miriria.great.model.EventWrapper
import com.miriria.great.model.Great
import com.miriria.great.utils.Log
import com.miriria.great.utils.getTAG
import com.miriria.uikit.ViewPager2Wrapper

class FeedRecommendFragment : CommonPageFragment() {

    private lateinit var lifeStateViewModel: FragmentLifeStateViewModel
    private lateinit var homePageViewModel: HomePageViewModel

    private lateinit var viewPager2Wrapper: ViewPager2Wrapper
    private lateinit var adapter: VideoAdapter
    /**
     * Adapter position of the selected page; -1 means no page is selected, so the next selection
     * has no holder to unselect.
     */
    private var lastPos = -1
    private var greatList: MutableList<Great> = arrayListOf()
    /**
     * Tells the observer whether to clear the adapter before adding the results.
     */
    private var loadType = REFRESH_DATA
    /**
     * Set only by an accepted refresh; it gates the spinner-stop timer and the delayed add, and is
     * cleared once a response arrives.
     */
    private var shouldStopRefresh = false
    /**
     * Cursor sent with every fetch after the first, taken from the last successful response.
     */
    private var requestFeedNextTime:Long = 0
    /**
     * Set before each fetch and cleared only when its response has been handled, including the 500
     * ms delayed add after a refresh.
     */
    private var isFetchingData = false
    private var isSlideDown=false
    private var lastRequestTime=0L
    private lateinit var netViewModel: RequestNetViewModel
    lateinit var refreshLayout: SwipeRefreshLayout

    companion object{
        const val REFRESH_DATA=1
        const val LOADMORE_DATA=2
        const val FAVORITE=1
        const val CANCEL_FAVORITE=2
        const val FOLLOW_USER=1
        const val CANCEL_FOLLOW_USER=2
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.d(getTAG(this),"onCreateView")
        return inflater.inflate(R.layout.video_feed_recommend_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Log.d(getTAG(this),"onViewCreated")
        super.onViewCreated(view, savedInstanceState)

        homePageViewModel = HomePageViewModel.get(requireActivity())
        netViewModel = ViewModelProvider(this)[RequestNetViewModel::class.java]
        lifeStateViewModel=ViewModelProvider(this)[FragmentLifeStateViewModel::class.java]

        refreshLayout = view.findViewById(R.id.feed_refreshLayout)
        viewPager2Wrapper = view.findViewById(R.id.feed_viewpager2wrapper)
        viewPager2Wrapper.viewPager2.orientation= ViewPager2.ORIENTATION_VERTICAL
        // One offscreen page, no view cache and no prefetch limit how many item holders exist
        // beside the visible one.
        viewPager2Wrapper.setOffScreenPageLimit(1)
        viewPager2Wrapper.recyclerView.setItemViewCacheSize(0)
        viewPager2Wrapper.logName = "FeedPage"
        val layoutManager: RecyclerView.LayoutManager? =
            viewPager2Wrapper.recyclerView.layoutManager
        layoutManager?.isItemPrefetchEnabled = false
        adapter = VideoAdapter(requireActivity(), this, greatList)
        viewPager2Wrapper.adapter = adapter
        netViewModel.feedListResult.observe(viewLifecycleOwner) {
            val result = it.getOrNull()
            // This must run before the error branches reset shouldStopRefresh, or a failed refresh
            // would leave its spinner turning.
            stopRefreshLayout(1000)
            if (result == null) {
                isFetchingData = false
                shouldStopRefresh = false
                Toast.makeText(context, "网络异常，请检查!", Toast.LENGTH_SHORT).show()
                return@observe
            }
            if (result.code != 0) {
                isFetchingData = false
                shouldStopRefresh = false
                Toast.makeText(context, result.msg, Toast.LENGTH_SHORT).show()
                return@observe
            }
            // A nextTime of 0 falls back to the current clock, so the next request still has a
            // cursor.
            requestFeedNextTime = if (result.nextTime == 0L)System.currentTimeMillis() else result.nextTime
            val dataList:ArrayList<Great> = arrayListOf()
            result.greatList?.let { datas ->
                (datas.ifEmpty { null })?.let {
                    if (loadType == REFRESH_DATA) {
                        adapter.clearDatas()
                    }

                    // keep the list bounded: drop old items from the start once it grows large
                    if (adapter.getItemCount() > 20) {
                        // Example: 25 items and 8 new ones gives removeCount 8, so 8 items are
                        // dropped from the start before the new ones are appended.
                        val removeCount = Math.min(datas.size, 10)
                        if (removeCount > 0) adapter.removeItemsFromStart(removeCount)
                    }
                    for (great in it) {
                        dataList.add(GreatManager.get().update(great))
                    }

                }
            }
            // After a refresh the new items appear 500 ms later, and isFetchingData stays true
            // until then, so load-more cannot start in between.
            if (shouldStopRefresh) {
                Handler(Looper.getMainLooper()).postDelayed({
                    adapter.addDatas(dataList)
                    isFetchingData = false
                }, 500)
                shouldStopRefresh = false
            } else {
                adapter.addDatas(dataList)
                isFetchingData = false
            }
        }

        // The first fetch uses the current time as its cursor.
        isFetchingData = true
        netViewModel.fetchFeedList(System.currentTimeMillis())


        homePageViewModel.mainBottomTabVM?.onBottomDoubleTabClickEvent?.observe(viewLifecycleOwner){
            if(it==MainPageNameEnum.PAGE_FEED){
                val curMainPage: MainPageNameEnum? =homePageViewModel.mainBottomTabVM?.onTurnPageEvent?.value
                // A double tap refreshes only while the feed is the current main page.
                if(curMainPage==MainPageNameEnum.PAGE_FEED){
                    startRefreshEvent()
                }
            }
        }
        setViewPagerLayoutManager()
        setRefreshEvent()
    }




    private fun setViewPagerLayoutManager() {
        viewPager2Wrapper.viewPager2.registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // True when the user moved to a later page.
                this@FeedRecommendFragment.isSlideDown = position > lastPos
                val lastHolder: RootViewHolder? =
                    if (lastPos >= 0) viewPager2Wrapper.getViewHolderByAdapterPosition(lastPos) as? RootViewHolder else null
                lastHolder?.onUnSelect()
                (viewPager2Wrapper.getViewHolderByAdapterPosition(position) as? RootViewHolder)?.let{
                    it.onSelect()
                    // Sends the selected item's author to the profile page through the bus channel
                    // named after ProfilePageFragment.
                    LiveEventBus.get<EventWrapper>(ProfilePageFragment::class.simpleName!!).post(EventWrapper(ProfilePageFragment.UPDATE_PROFILE,getCurrentItem(position).author))
                }
                lastPos = position
                checkLoadMore(position)
            }

        })

        // The starting page comes from the "init_pos" argument.
        viewPager2Wrapper.setCurrentItem(getCurrentPosition())

    }


    private fun setRefreshEvent() {
        refreshLayout.setColorSchemeResources(R.color.color_link)
        refreshLayout.setOnRefreshListener {
            startRefreshEvent()
        }
    }

    private fun startRefreshEvent() {
        // The request time is recorded even when the pull is refused, so repeated pulls keep
        // pushing the window back. For example, pulls at 0 ms and 1000 ms refuse the second one,
        // and the next pull is accepted only from 2500 ms.
        val interval = System.currentTimeMillis() - lastRequestTime
        lastRequestTime = System.currentTimeMillis()
        if (interval >= 1500 && !isFetchingData) {
            lastPos = -1
            shouldStopRefresh = true
            loadType = REFRESH_DATA
            isFetchingData = true
            // A refresh reuses the stored cursor, the same one a load-more sends.
            netViewModel.fetchFeedList(requestFeedNextTime)
            if (!refreshLayout.isRefreshing) {
                refreshLayout.isRefreshing=true
            }
        } else {
            Toast.makeText(context, "请求过于频繁", Toast.LENGTH_SHORT).show()
            // A refused pull must not leave its spinner turning, which also blocks the next pull.
            if (!shouldStopRefresh) refreshLayout.isRefreshing = false
        }
    }

    /**
     * When the interval equals the total time, only onFinish does anything, so this hides the
     * spinner once after the delay. It does nothing unless a refresh is pending.
     */
    private fun stopRefreshLayout(time:Long=500) {
        if (!shouldStopRefresh) return
        object : CountDownTimer(time, time) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                refreshLayout.setRefreshing(false)
            }
        }.start()

    }

    private fun getCurrentItem(pos: Int): Great {
        return adapter.datas[pos]
    }

    fun getCurrentPosition(): Int {
        return arguments?.getInt("init_pos", 0) ?: 0
    }

    private fun checkLoadMore(pos: Int) {
        if (isFetchingData) return
        // Fetches more once the user is within three pages of the end. For example, with 10 items,
        // reaching position 7 triggers a load-more.
        if (pos >= adapter.getItemCount() - 3) {
            loadType = LOADMORE_DATA
            isFetchingData = true
            netViewModel.fetchFeedList(requestFeedNextTime)
        }
    }

    override fun onResume() {
        Log.d(getTAG(this),"onResume")
        super.onResume()

        // Publishes the resumed state so observers of this ViewModel can follow it.
        lifeStateViewModel.onResume.value=true
    }

    override fun onPause() {
        Log.d(getTAG(this),"onPause")
        super.onPause()

        lifeStateViewModel.onResume.value=false
    }

    override fun onDestroy() {
        Log.d(getTAG(this),"onDestroy")
        super.onDestroy()
    }

}
