/*
 * Collects settings for AppContextManager.init. build stores the Application first, then runs the
 * optional receiver lambda, which can set isLogin, which otherwise stays false.
 */
package com.miriria.base.support

import android.app.Application

class AppInfoBuilder private constructor() {

    lateinit var context: Application

    var isLogin: Boolean = false

    companion object {
        fun build(context: Application, init: (AppInfoBuilder.() -> Unit)? = null): AppInfoBuilder {
            return AppInfoBuilder(context, init)
        }
    }

    constructor(ctxt: Application, init: (AppInfoBuilder.() -> Unit)?) : this() {
        this.context = ctxt
        init?.invoke(this)
    }
}
