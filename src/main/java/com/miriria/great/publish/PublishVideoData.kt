/*
 * Groups the three multipart parts sent for one publish request.
 */
package com.miriria.great.publish

import okhttp3.MultipartBody
import okhttp3.RequestBody

data class PublishVideoData(val title: RequestBody, val token: RequestBody, val data: MultipartBody.Part)
