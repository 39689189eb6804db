/*
 * Declares the Retrofit calls for registering, logging in and fetching a profile; the first two
 * return the user id and token that getUserInfo needs.
 */
package com.miriria.great.data.user

import com.miriria.great.data.UrlConstants
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface UserAccountApi {
    /**
     * The username and password go as URL query parameters, not in a request body.
     */
    @POST(UrlConstants.DOUYIN_USER_REGISTER)
    fun registerUser(
        @Query("username") userName: String,
        @Query("password") password: String
    ): Call<UserAccountResponse>

    @POST(UrlConstants.DOUYIN_USER_LOGIN)
    fun loginUser(
        @Query("username") userName: String,
        @Query("password") password: String
    ): Call<UserAccountResponse>


    @GET(UrlConstants.DOUYIN_USER)
    fun getUserInfo(
        @Query("user_id") uid: Long,
        @Query("token") token: String,
    ): Call<UserInfoResponse>

}
