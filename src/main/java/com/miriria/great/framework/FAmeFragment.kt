/*
 * Open fragment base; shouldInterceptBack returns false unless a subclass overrides it.
 */
package com.miriria.great.framework

import androidx.fragment.app.Fragment

/**
 * FAME  fragment基类
 */
open class FAmeFragment : Fragment() {

    open fun shouldInterceptBack(): Boolean {
        return false
    }


}
