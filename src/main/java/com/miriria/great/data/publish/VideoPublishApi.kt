/*
 * Declares the Retrofit multipart upload used to publish a video.
 */
package com.miriria.great.data.publish

import com.miriria.great.data.UrlConstants
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface VideoPublishApi {

    /**
     * Title and token go as named form parts; a null video part is left out of the multipart body.
     */
    @Multipart
    @POST(UrlConstants.DOUYN_PUBLISH_ACTION)
    fun uploadVideoData(@Part("title") title: RequestBody,
                        @Part("token") token: RequestBody, @Part data: MultipartBody.Part? = null
    ): Call<PublishVideoResponse>
}
