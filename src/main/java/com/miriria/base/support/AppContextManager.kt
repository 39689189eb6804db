/*
 * Holds process-wide session state in memory and in one private SharedPreferences file. That state
 * is a login flag, a local-data flag, the current user, a token and a base URL. Each persisted
 * property loads from the store on first read, caches the value, and writes through to the store
 * on set. init must run with an AppInfoBuilder before any persisted property or applicationContext
 * is used, because they all depend on the lateinit context.
 */
package com.miriria.base.support

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.miriria.base.support.model.User

object AppContextManager {

    private const val LOGIN_USER_INFO = "logined_user_info"

    private const val LOGIN_USER_TOKEN = "logined_user_token"

    private const val BASE_URL = "BASE_URL"

    private const val PRIVATE_DATA_STORE = "private_data_store"

    @Volatile
    var isLogin = false

    @Volatile
    var isUseLocalData = false

    // 全局应用上下文，需要初始化
    @Volatile
    private lateinit var context: Application

    private var _loginUserInfo: User? = null
    var loginUserInfo: User?
        get() {
            // A cached user is returned directly; otherwise the stored JSON is decoded and cached.
            // A missing key returns null without caching, so each read goes back to the store
            // until a user is saved.
            return _loginUserInfo ?: run {
                val userJson = readFromStore(LOGIN_USER_INFO) ?: return null
                Gson().fromJson(userJson, User::class.java).also {
                    _loginUserInfo = it
                }
            }
        }
        set(value) {
            // Null removes the key instead of storing a null string.
            if (value == null) writeToStore(LOGIN_USER_INFO, null)
            else {
                val json = Gson().toJson(value)
                writeToStore(LOGIN_USER_INFO, json)
            }
            _loginUserInfo = value
        }

    private var _userToken: String = ""
    var userToken: String
        get() {
            // An empty cache counts as not loaded, so an empty or missing token is read from the
            // store again on every access; a missing key yields "".
            return if (_userToken.isNotEmpty()) _userToken else {
                val token = readFromStore(LOGIN_USER_TOKEN).orEmpty()
                this._userToken = token
                token
            }
        }
        set(value) {
            // Setting "" stores an empty string rather than removing the key.
            writeToStore(LOGIN_USER_TOKEN, value)
            this._userToken = value
        }

    private var _baseUrl: String = ""
    var baseUrl: String
        get() {
            return if (_baseUrl.isNotEmpty()) _baseUrl else {
                val url = readFromStore(BASE_URL).orEmpty()
                this._baseUrl = url
                url
            }
        }
        set(value) {
            writeToStore(BASE_URL, value)
            this._baseUrl = value
        }

    /**
     * 本地缓存
     */
    private fun readFromStore(key: String): String? {
        val sharedPreferences: SharedPreferences =
            context.getSharedPreferences(PRIVATE_DATA_STORE, Context.MODE_PRIVATE)
        return sharedPreferences.getString(key, null)
    }

    /**
     * apply() commits asynchronously; setters update their in-memory cache right after, so reads
     * see the new value at once.
     */
    private fun writeToStore(key: String, value: String?) {
        val sharedPreferences: SharedPreferences =
            context.getSharedPreferences(PRIVATE_DATA_STORE, Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        if (value == null) editor.remove(key)
        else editor.putString(key, value)
        editor.apply()
    }

    /**
     * Only context and isLogin are copied; isUseLocalData is left as it was.
     */
    fun init(builder: AppInfoBuilder) {
        this.context = builder.context
        this.isLogin = builder.isLogin
    }

    val applicationContext: Context
        get() = context
}
