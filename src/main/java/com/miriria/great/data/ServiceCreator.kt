/*
 * Builds one shared Retrofit instance with a Gson converter and hands out service proxies from it.
 */
package com.miriria.great.data

import com.miriria.base.support.AppContextManager

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ServiceCreator {

    private const val BASE_URL = UrlConstants.BASE_HOST

    /**
     * Built once on first access, so a later change to AppContextManager.baseUrl is not picked up.
     */
    private val retrofit = Retrofit.Builder()
        .baseUrl(getBaseUrl())
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    fun <T> create(serviceClass: Class<T>): T = retrofit.create(serviceClass)

    inline fun <reified T> create(): T = create(T::class.java)

    /**
     * An empty override falls back to BASE_URL; any override must end in "/", or
     * Retrofit.Builder.baseUrl throws.
     */
    private fun getBaseUrl(): String {
        if (AppContextManager.baseUrl.isEmpty())
            return BASE_URL
        return AppContextManager.baseUrl
    }
}
