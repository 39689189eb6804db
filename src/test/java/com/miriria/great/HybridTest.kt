/*
 * Builds the hybrid loader with a strategy whose containerView is a FrameLayout added to the
 * activity's content. It then checks that buildHandler put exactly one WebView into that container
 * and that the WebView loaded the initial URL.
 */
package com.miriria.great

import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import com.miriria.great.hybrid.Hybrid
import com.miriria.great.hybrid.ViewLoadStrategy
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The README's hybrid loader example in the app's own activity. */
@RunWith(RobolectricTestRunner::class)
class HybridTest {

    @Test
    fun loaderPutsAWebViewIntoTheContainerAndLoadsTheUrl() {
        val url = useBackend().baseUrl() + "douyin/feed/"
        val activity = launchApp().get()
        val container = FrameLayout(activity)
        activity.findViewById<ViewGroup>(android.R.id.content).addView(container)

        Hybrid.with(object : ViewLoadStrategy() { override val containerView: ViewGroup = container })
            .setInitUrl(url).buildHandler()

        // The WebView is already the container's first child when buildHandler returns; only the
        // URL load is waited for.
        val webView = container.getChildAt(0) as WebView
        waitUntil("the url loaded") { shadowOf(webView).lastLoadedUrl == url }
        assertEquals(1, container.childCount)
    }
}
