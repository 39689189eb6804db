/*
 * Supplies the Context a WebView is built from and a type HybridLoaderBuilder branches on.
 */
package com.miriria.great.hybrid

import android.content.Context

interface ILoadStrategy {
    val context: Context
    val type: HybridLoadType
}
