package com.miriria.great.data.user

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Register and login return a uid and token. getUserInfo then needs both of them.
 */
interface UserAccountApi {
    /**
     * Username and password go in the query string, not in a request body.
     */
    @POST("douyin/user/register/")
    fun registerUser(
        @Query("username") userName: String,
        @Query("password") password: String
    ): Call<UserAccountResponse>

    @POST("douyin/user/login/")
    fun loginUser(
        @Query("username") userName: String,
        @Query("password") password: String
    ): Call<UserAccountResponse>


    /**
     * The parameter order is uid then token, the reverse of UserAboutApi.
     */
    @GET("douyin/user/")
    fun getUserInfo(
        @Query("user_id") uid: Long,
        @Query("token") token: String,
    ): Call<UserInfoResponse>

}
