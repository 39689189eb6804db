/*
 * Shows either the work list or the favorite list of one user in the grid that WorkFragment sets
 * up. The page name comes from the arguments or from saved state. onViewCreated subscribes to the
 * view model result for that page. refreshUserInfo, reached from onResume or setUserId, requests
 * the first page once per user, and the observer replaces the adapter's items with the response.
 * The page name must be set before refreshUserInfo can fetch, so the first load happens in
 * onResume after the view exists.
 */
package com.miriria.great.framework.page.profile

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.lifecycle.Observer
import com.miriria.great.data.feed.VideoListResponse

class UserWorkFragment : WorkFragment() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The argument wins; saved state is read only when the argument is absent.
        pageName = arguments?.getString(MyProfileFragment.PAGE_NAME)
        if (pageName == null) pageName = savedInstanceState?.getString(MyProfileFragment.PAGE_NAME)

        // An id already given through setUserId is kept. The containsKey check is needed because
        // getLong returns 0 for a missing key.
        if (userId == null && savedInstanceState?.containsKey(MyProfileFragment.USER_ID) == true) userId = savedInstanceState.getLong(MyProfileFragment.USER_ID)

        // Any other page name attaches no observer, so the grid stays empty.
        if (pageName == MyProfileFragment.PAGE_WORK) {
            // Observing with viewLifecycleOwner removes the observer when the view is destroyed,
            // so a recreated view does not collect a second one.
            viewModel.myVideoListUpdateResult.observe(this.viewLifecycleOwner, Observer {
                videoListResultUpdate(it)
            })
        } else if (pageName == MyProfileFragment.PAGE_LIKE) {
            viewModel.favoriteVideoListUpdateResult.observe(this.viewLifecycleOwner, Observer {
                videoListResultUpdate(it)
            })
        }
    }

    /**
     * A failed Result shows a short toast and leaves the current items in place. A success
     * replaces the whole list rather than appending, so only the first page is ever shown.
     */
    private fun videoListResultUpdate(response: Result<VideoListResponse>) {
        val listResponse = response.getOrNull()
        if (listResponse == null) {
            Toast.makeText(context, "网络异常，请检查！", Toast.LENGTH_SHORT).show()
            return
        }
        // Clearing first means a repeated emission does not duplicate items.
        workAdapter?.clearDatas()
        workAdapter?.addDatas(listResponse.greatList)
    }

    override fun onResume() {
        super.onResume()
        refreshUserInfo()
    }

    override fun refreshUserInfo() {
        super.refreshUserInfo()

        // isLoadedFirstPatch keeps onResume from fetching again on every resume; setUserId resets
        // it to force a new fetch. Before the view exists (no page name yet) nothing is fetched
        // and the flag stays unset, so onResume loads the page.
        if (!isLoadedFirstPatch && pageName != null) {
            isLoadedFirstPatch = true
            if (pageName == MyProfileFragment.PAGE_WORK) {
                // With no user id nothing is fetched, yet the flag is already set, so only a later
                // setUserId starts the load.
                userId?.run {
                    viewModel.fetchMyVideoList(this)
                } // 加载第一页数据
            } else if (pageName == MyProfileFragment.PAGE_LIKE) {
                userId?.run {
                    viewModel.fetchFavoriteVideoList(this)
                } // 加载第一页数据
            }
        }

    }
}
