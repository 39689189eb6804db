/*
 * Turns a user id into a LiveData of video list results: each fetch call pushes the id into a
 * private trigger, and switchMap swaps in the repository's LiveData for that id, separately for
 * own videos and favorites.
 */
package com.miriria.great.framework.page.profile

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.miriria.great.data.feed.VideoListResponse

class MyProfileViewModel : ViewModel() {

    private val fetchMyVideoListData = MutableLiveData<Long>()
    /**
     * A new id drops the previous source, so results for an older id stop being delivered.
     */
    val myVideoListUpdateResult: LiveData<Result<VideoListResponse>> = Transformations.switchMap(fetchMyVideoListData) {
        ProfileDataRepository.myVideoList(it)
    }

    fun fetchMyVideoList(userId: Long) {
        fetchMyVideoListData.value = userId
    }

    private val fetchFavoriteVideoListData = MutableLiveData<Long>()
    val favoriteVideoListUpdateResult: LiveData<Result<VideoListResponse>> =
        Transformations.switchMap(fetchFavoriteVideoListData) {
            ProfileDataRepository.favoriteVideoList(it)

        }


    fun fetchFavoriteVideoList(userId: Long) {

        fetchFavoriteVideoListData.value = userId


    }
}
