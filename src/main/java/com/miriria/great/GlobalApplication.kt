/*
 * Initializes Fresco first, then AppContextManager with app info from AppInfoBuilder. It marks the
 * session logged in when stored user info exists.
 */
package com.miriria.great

import android.app.Application

import com.facebook.drawee.backends.pipeline.Fresco
import com.miriria.base.support.AppContextManager
import com.miriria.base.support.AppInfoBuilder

class GlobalApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        Fresco.initialize(this);
        AppContextManager.init(AppInfoBuilder.build(this))
        if (AppContextManager.loginUserInfo != null) {
            AppContextManager.isLogin = true
        }
    }
}
