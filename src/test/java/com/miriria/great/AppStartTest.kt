/*
 * Robolectric start-up check: after logging in and publishing one image, the launched MainActivity
 * must end up showing bottom tabs, feed tabs and the published text.
 */
package com.miriria.great

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun launcherShowsMainPageWithBottomTabsAndFeedTabs() {
        assertTrue(RuntimeEnvironment.getApplication() is GlobalApplication)
        loginNewUser()
        // This text is also the caption the check below expects.
        publishImage("start #topic")
        val activity = launchApp().get()
        assertTrue(activity is MainActivity)
        waitUntil("splash gone, the tabs and the published page shown") {
            shownTexts(activity.window.decorView)
                .containsAll(listOf("首页", "朋友", "消息", "我", "推荐", "其它", "start #topic"))
        }
    }
}
