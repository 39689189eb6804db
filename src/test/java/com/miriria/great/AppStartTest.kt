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
        useBackend()
        val activity = launchApp().get()
        assertTrue(activity is MainActivity)
        waitUntil("splash gone and feed tabs") {
            shownTexts(activity.window.decorView).containsAll(listOf("首页", "朋友", "消息", "我", "推荐", "其它"))
        }
    }
}
