/*
 * Shows a vertical pager of feed items fetched through RequestNetViewModel, refreshing on a pull
 * gesture and loading more as the user nears the end. Every result arrives in one observer, which
 * uses loadType to decide whether to clear the adapter, trims old items from the front once more
 * than 20 are held, and then hands the new items to VideoAdapter. isFetchingData gates each
 * request so only one fetch runs at a time, and it is cleared only after a result has been applied
 * or has failed. Each page selection unselects the previous holder, selects the new one and posts
 * the new item's author to the profile page.
 */
package com.miriria.great.framework.page.video

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.lifecycle.ViewModelProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2

import com.jeremyliao.liveeventbus.LiveEventBus
import com.miriria.great.R
import com.miriria.great.data.RequestNetViewModel
import com.miriria.great.framework.CommonPageFragment
import com.miriria.great.framework.GreatManager
import com.miriria.great.framework.page.profile.ProfilePageFragment
import com.miriria.great.model.EventWrapper
import com.miriria.great.model.Great
import com.miriria.great.utils.Log
import com.miriria.great.utils.getTAG
import com.miriria.uikit.ViewPager2Wrapper

import kotlin.math.min

class UserVideoListFragment : CommonPageFragment() {
    companion object {
        const val FAVORITE = 1
        const val CANCEL_FAVORITE = 2
        const val FOLLOW_USER = 1
        const val CANCEL_FOLLOW_USER = 2

        /**
         * loadType values: REFRESH_DATA makes the next result clear the adapter's items before
         * adding, while LOADMORE_DATA appends to them.
         */
        const val REFRESH_DATA = 1
        const val LOADMORE_DATA = 2
    }

    private lateinit var netViewModel: RequestNetViewModel
    private lateinit var lifeStateViewModel: FragmentLifeStateViewModel
    private lateinit var adapter: VideoAdapter
    private lateinit var viewPager2Wrapper: ViewPager2Wrapper
    lateinit var refreshLayout: SwipeRefreshLayout
    /**
     * Set true before each fetchFeedList call and false once the result is applied or fails;
     * checkLoadMore and startRefreshEvent start no request while it is set.
     */
    private var isFetchingData = false
    /**
     * Adapter position of the selected page, or -1 when none is selected, so onPageSelected knows
     * which holder to unselect.
     */
    private var lastPos = -1
    private var greatList = mutableListOf<Great>()
    /**
     * Cursor sent with each refresh or load-more request, taken from the response's nextTime, or
     * the current time when the response gives 0.
     */
    private var requestFeedNextTime: Long = 0
    private var isSlideDown = false
    private var loadType =  REFRESH_DATA
    private var lastRequestTime = 0L
    /**
     * True only between an accepted pull-to-refresh and its result, making that result stop the
     * spinner and add its items after a delay.
     */
    private var shouldStopRefresh = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        Log.d(this.getTAG(), "onCreateView")
        return inflater.inflate(R.layout.video_feed_recommend_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Log.d(this.getTAG(), "onViewCreated")
        super.onViewCreated(view, savedInstanceState)

        netViewModel = ViewModelProvider(this).get(RequestNetViewModel::class.java)
        lifeStateViewModel = ViewModelProvider(this).get(FragmentLifeStateViewModel::class.java)
        refreshLayout = view.findViewById(R.id.feed_refreshLayout)
        viewPager2Wrapper = view.findViewById(R.id.feed_viewpager2wrapper)
        viewPager2Wrapper.viewPager2.orientation = ViewPager2.ORIENTATION_VERTICAL
        // One neighbour page on each side, no extra view cache and no prefetch keep only a few
        // item holders alive at once.
        viewPager2Wrapper.setOffScreenPageLimit(1)
        viewPager2Wrapper.recyclerView.setItemViewCacheSize(0)
        viewPager2Wrapper.recyclerView.layoutManager?.setItemPrefetchEnabled(false)


        adapter = VideoAdapter(requireActivity(), this, greatList)
        viewPager2Wrapper.adapter = adapter

        // Both error branches reset the flags so a later pull or scroll can request again; the
        // spinner stop scheduled above still runs, because stopRefreshLayout reads
        // shouldStopRefresh before these branches reset it.
        netViewModel.feedListResult.observe(viewLifecycleOwner) { result ->
            stopRefreshLayout(1000)
            val feedListResponse = result.getOrNull()
            if (feedListResponse == null) {
                isFetchingData = false
                shouldStopRefresh = false
                Toast.makeText(context, "网络异常，请检查!", Toast.LENGTH_SHORT).show()
                return@observe
            }
            if (feedListResponse.code != 0) {
                isFetchingData = false
                shouldStopRefresh = false
                Toast.makeText(context, feedListResponse.msg, Toast.LENGTH_SHORT).show()
                return@observe
            }
            requestFeedNextTime =
                if (feedListResponse.nextTime == 0L) System.currentTimeMillis() else feedListResponse.nextTime
            val newGreatList = mutableListOf<Great>()
            // An absent or empty list adds nothing and leaves the current items in place, even for
            // a refresh.
            feedListResponse.greatList?.let { list ->
                list.ifEmpty {
                    null
                }?.let {
                    if (loadType == REFRESH_DATA) {
                        adapter.clearDatas()
                    }
                    // Example: with 25 items held and 4 arriving, removeSize is 4, leaving 21
                    // before the 4 are added; when more than 10 arrive, only 10 are removed.
                    if (adapter.itemCount > 20) {
                        val removeSize = min(list.size,10)
                        if (removeSize > 0) {
                            adapter.removeItemsFromStart(removeSize)
                        }
                    }
                    for(item in list) {
                        // Each item goes through GreatManager, and the instance it returns is what
                        // the adapter shows.
                        val great = GreatManager.get().update(item)
                        newGreatList.add(great)
                    }
                }
            }
            if (shouldStopRefresh) {
                // After a pull-to-refresh the items appear 500 ms later; isFetchingData stays true
                // until then, so neither scrolling nor another pull can start a request in
                // between.
                Handler(Looper.getMainLooper()).postDelayed({
                    adapter.addDatas(newGreatList)
                    isFetchingData = false
                }, 500)
                shouldStopRefresh = false
            } else {
                adapter.addDatas(newGreatList)
                isFetchingData = false
                // The first load opens at "init_pos" (default 0); the pager ignores a current
                // item set while it is still empty, and its first layout selects this page.
                if (loadType == REFRESH_DATA) viewPager2Wrapper.recyclerView.scrollToPosition(getCurrentPosition())
            }
        }
        isFetchingData = true
        netViewModel.fetchFeedList(System.currentTimeMillis())

        setViewPagerLayoutManager()
        setRefreshEvent()
    }

    override fun onResume() {
        Log.d(this.getTAG(), "onResume")
        super.onResume()
        // Publishes the resumed state so observers of onResume learn when this fragment is resumed
        // or paused.
        lifeStateViewModel.onResume.value = true
    }

    override fun onPause() {
        Log.d(this.getTAG(), "onPause")
        super.onPause()
        lifeStateViewModel.onResume.value = false
    }

    override fun onDestroy() {
        Log.d(this.getTAG(), "onDestroy")
        super.onDestroy()
    }

    private fun setViewPagerLayoutManager() {
        viewPager2Wrapper.viewPager2.registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // True when the newly selected page has a higher position than the previous one.
                isSlideDown = position > lastPos
                ((if (lastPos >= 0) viewPager2Wrapper.getViewHolderByAdapterPosition(lastPos) else null)
                        as? VideoRootViewHolder)?.onUnSelect()
                (viewPager2Wrapper.getViewHolderByAdapterPosition(position) as? VideoRootViewHolder)?.apply {
                    onSelect()
                    // The profile page receives this author through the event bus channel named
                    // after its class.
                    LiveEventBus.get<Any>(ProfilePageFragment::class.simpleName!!)
                        .post(EventWrapper(ProfilePageFragment.UPDATE_PROFILE, getCurrentItem(position).author))
                }
                lastPos = position
                // Checked after every selection, so landing near the end starts the next page
                // load.
                checkLoadMore(position)
            }
        })
    }

    private fun setRefreshEvent() {
        refreshLayout.setColorSchemeResources(R.color.color_link)
        refreshLayout.setOnRefreshListener {
            startRefreshEvent()
        }
    }

    private fun startRefreshEvent() {
        val curTime = System.currentTimeMillis()
        val interval = curTime - lastRequestTime
        lastRequestTime = curTime
        // lastRequestTime is updated even for a refused pull, so pulls spaced under 1500 ms keep
        // being refused: after one accepted at 10000, pulls at 11000 and 12000 are both refused.
        if (interval < 1500 || isFetchingData ) {
            Toast.makeText(context, "请求过于频繁", Toast.LENGTH_SHORT).show()
            // A refused pull must not leave its spinner turning, which also blocks the next pull.
            if (!shouldStopRefresh) refreshLayout.isRefreshing = false
            return
        }
        // Reset so the next selection does not try to unselect a holder at a position the refresh
        // is about to clear.
        lastPos = -1
        // 请求结束后需要停止下拉刷新动画
        shouldStopRefresh = true
        loadType = REFRESH_DATA
        isFetchingData = true
        netViewModel.fetchFeedList(requestFeedNextTime)
        if (!refreshLayout.isRefreshing) {
            refreshLayout.isRefreshing = true
        }
    }

    /**
     * The timer's single interval equals its length, so it just waits time ms before hiding the
     * spinner; nothing is scheduled unless a pull-to-refresh is pending.
     */
    private fun stopRefreshLayout(time: Long = 500) {
        if (shouldStopRefresh) {
            object : CountDownTimer(time, time) {
                override fun onTick(millisUntilFinished: Long) {}
                override fun onFinish() = run { refreshLayout.isRefreshing = false }
            }.start()
        }
    }

    private fun getCurrentItem(pos: Int): Great {
        // Reads the adapter's data directly, so pos must be a valid index into it.
        return adapter.datas[pos]
    }

    fun getCurrentPosition(): Int {
        // Falls back to 0 when there are no arguments or no "init_pos" entry.
        return arguments?.getInt("init_pos", 0) ?: 0
    }

    private fun checkLoadMore(pos: Int) {
        if (isFetchingData) {
            return
        }
        // Loads more once the selected page is within the last three: with 10 items, selecting
        // position 7 starts a request.
        if (pos >= adapter.itemCount - 3) {
            loadType = LOADMORE_DATA
            isFetchingData = true
            netViewModel.fetchFeedList(requestFeedNextTime)
        }
    }
}
