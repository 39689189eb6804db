/*
 * Fills the work list from profile video results: the page name picks whether the fragment
 * observes the user's own videos or favorites, and onResume triggers the matching fetch for the
 * logged-in user. Observers are attached in onViewCreated, which runs before onResume, so the
 * first result reaches the adapter.
 */
package com.miriria.great.framework.page.profile

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.lifecycle.Observer
import com.miriria.base.support.AppContextManager
import com.miriria.great.data.feed.VideoListResponse

class MyWorkFragment : WorkFragment() {


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        pageName = arguments?.getString(MyProfileFragment.PAGE_NAME)
        // The saved state is read only when the arguments carry no page name; a name other than
        // the two pages leaves the fragment with no observer and no fetch.
        if (pageName == null) pageName = savedInstanceState?.getString(MyProfileFragment.PAGE_NAME)

        when (pageName) {
            MyProfileFragment.PAGE_WORK -> {
                viewModel.myVideoListUpdateResult.observe(viewLifecycleOwner, Observer {
                    videoListResultUpdate(it)
                })
            }
            MyProfileFragment.PAGE_LIKE -> {
                viewModel.favoriteVideoListUpdateResult.observe(viewLifecycleOwner, Observer {
                    videoListResultUpdate(it)
                })
            }

        }
    }

    private fun videoListResultUpdate(it: Result<VideoListResponse>) {
        // A failed Result yields null here, which shows a toast and leaves the current list
        // untouched.
        val response = it.getOrNull()
        if (response == null) {
            Toast.makeText(context, "网络异常，请检查！", Toast.LENGTH_SHORT).show()
            return
        }

        // Each result replaces the whole list instead of appending to it.
        workAdapter?.clearDatas()
        workAdapter?.addDatas(response.greatList)

    }


    override fun onResume() {
        super.onResume()

        // Fetches on each resume while isLoadedFirstPatch is false; with no logged-in user nothing
        // is requested.
        if (!isLoadedFirstPatch) {
            when (pageName) {
                MyProfileFragment.PAGE_WORK -> {
                    val loginUserInfo = AppContextManager.loginUserInfo
                    if (loginUserInfo != null) {
                        viewModel.fetchMyVideoList(loginUserInfo.uid)
                    }
                }
                MyProfileFragment.PAGE_LIKE -> {
                    val loginUserInfo = AppContextManager.loginUserInfo
                    if (loginUserInfo != null) {
                        viewModel.fetchFavoriteVideoList(loginUserInfo.uid)
                    }
                }

            }
        }
    }

}
