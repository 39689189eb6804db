/*
 * Keeps the publish screen's chosen file and description, and turns each publish request into a
 * repository call. Each new publishData value makes switchMap subscribe to the LiveData returned
 * by PublishRepository.publishVideo and drop the previous source.
 */
package com.miriria.great.publish

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import com.miriria.great.data.publish.PublishRepository
import com.miriria.great.data.publish.PublishVideoResponse
import com.zhongjh.common.entity.LocalFile

import kotlin.Result

import okhttp3.MultipartBody
import okhttp3.RequestBody

class PublishPageViewModel : ViewModel() {

    val localFile = MutableLiveData<LocalFile>()

    val videoDesc = MutableLiveData<String>()

    private val publishData = MutableLiveData<PublishVideoData>()

    val publishResult: LiveData<Result<PublishVideoResponse>> = Transformations.switchMap(
        publishData
    ) { data ->
        PublishRepository.publishVideo(data)
    }

    fun publishVideoInfo(title: RequestBody, token: RequestBody, data: MultipartBody.Part) {
        // Must be called on the main thread, since it sets the LiveData value directly.
        publishData.value = PublishVideoData(title, token, data)
    }

}
