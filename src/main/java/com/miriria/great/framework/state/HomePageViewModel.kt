package com.miriria.great.framework.state

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.miriria.great.framework.page.video.VideoPlayerService
import com.miriria.jlivedata.JLiveData

/**
 * State shared by the pages of one activity: its single video player, its bottom tab events, and
 * the event that brings the root pager back to the main page.
 */
class HomePageViewModel : ViewModel() {

    lateinit var videoPlayerService: VideoPlayerService

    var mainBottomTabVM: MainBottomTabVM? = null

    /**
     * Carries no payload: setting any value, null included, asks for the main page.
     */
    val toMainPageEvent = JLiveData<Any?>()

    companion object {
        fun get(activity: FragmentActivity): HomePageViewModel {
            val provider = ViewModelProvider(activity)
            return provider[HomePageViewModel::class.java].apply {
                // Created once, with the activity of the first call; later calls, after recreation
                // too, keep that instance.
                if (!::videoPlayerService.isInitialized) {
                    videoPlayerService = VideoPlayerService(activity)
                }
                // Looked up again on each call, from this activity's provider.
                mainBottomTabVM = provider[MainBottomTabVM::class.java]
            }
        }
    }
}
