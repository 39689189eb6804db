/*
 * Subclasses supply only a container; the context comes from it and the type reports VIEW, which
 * HybridLoaderBuilder needs before attaching.
 */
package com.miriria.great.hybrid

import android.content.Context
import android.view.ViewGroup

abstract class ViewLoadStrategy : ILoadStrategy {
    abstract val containerView: ViewGroup

    override val type: HybridLoadType
        get() = HybridLoadType.VIEW

    override val context: Context
        get() = containerView.context

}
