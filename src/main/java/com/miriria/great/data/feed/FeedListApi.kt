/*
 * Declares Retrofit endpoints for the video feed and comments; each method returns an unsent Call
 * that the caller must execute or enqueue, with Gson building the response class.
 */
package com.miriria.great.data.feed

import com.miriria.great.data.UrlConstants
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface FeedListApi {
    /**
     * 可选参数
     * latest_time，流式获取时，携带上一次请求的next_time
     * token
     */
    @GET(UrlConstants.DOUYIN_FEED)
    fun feedList(@Query("latest_time") lastTime: Long? = null,
                 @Query("token") token: String? = null
    ): Call<VideoListResponse>


    /**
     * comment_text 评论文本内容
     * comment_id 删除评论时的评论 id
     */
    @POST(UrlConstants.DOUYIN_COMMENT_ACTION)
    fun commentAction(@Query("token") token: String, @Query("video_id") videoId: Long,
                      @Query("action_type") actionType: Int,
                      @Query("comment_text") text: String? = null,
                      @Query("comment_id") deleteId: Long? = null
    ): Call<CommentActionResponse>

    @GET(UrlConstants.DOUYIN_COMMENT_LIST)
    fun commentList(@Query("token") token: String, @Query("video_id") videoId: Long
    ): Call<CommentListResponse>
}
