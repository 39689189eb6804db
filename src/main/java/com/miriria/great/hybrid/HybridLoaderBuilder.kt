/*
 * Builds a WebView with JavaScript, image loading and DOM storage on, using the strategy's
 * Context. For VIEW strategies it adds the WebView to their container, filling it. Call setInitUrl
 * before buildHandler, because the URL is read only when buildHandler runs. The load is then
 * posted to the WebView instead of being started inline.
 */
package com.miriria.great.hybrid

import android.os.Bundle
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.AbsoluteLayout

class HybridLoaderBuilder(val loadStrategy: ILoadStrategy) {
    fun setBundle(params: Bundle) {

    }

    private var url: String? = null

    fun setInitUrl(urlString: String): HybridLoaderBuilder {
        url = urlString

        return this
    }

    fun buildHandler() {
        val webView = WebView(loadStrategy.context)
        webView.webChromeClient = WebChromeClient()
        webView.webViewClient = WebViewClient()
        webView.settings.apply {
            // 允许JS 和 html之间的交流
            javaScriptEnabled = true
            // 允许加载图片
            loadsImagesAutomatically = true
            // 允许dom存储
            domStorageEnabled = true
        }

        if (loadStrategy.type == HybridLoadType.VIEW) {
            // Only ViewLoadStrategy is shown reporting VIEW; any other strategy that reports VIEW
            // makes this cast throw ClassCastException.
            val viewLoadStrategy = loadStrategy as ViewLoadStrategy
            webView.layoutParams = AbsoluteLayout.LayoutParams(
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            )
            viewLoadStrategy.containerView.addView(webView)
        }

        // The local copy lets the null check smart-cast the mutable property, and the posted
        // lambda keeps this value.
        val url = url
        if (url != null) {
            webView.post {
                webView.loadUrl(url)
            }
        }

    }
}
