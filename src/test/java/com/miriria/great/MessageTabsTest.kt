/*
 * Drives the main activity's bottom tabs and the feed's top tabs by touch, and looks only for text
 * that is really on screen. views flattens the view tree, and onScreen picks a visible TextView
 * with the given text; tapTab climbs from that text to its TextTab and sends it a press. The tests
 * follow the message tab from a friend's row into ChatActivity, then switch between the 朋友 page,
 * the feed and the feed's other tab.
 */
package com.miriria.great

import android.graphics.Rect
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.miriria.base.support.AppContextManager
import com.miriria.great.data.NetworkCenter
import com.miriria.great.framework.tab.TextTab
import com.miriria.great.im.ChatActivity
import com.miriria.great.model.FriendItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MessageTabsTest {

    private fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    /** A text view with [text] that is on screen, not only attached in an off-screen pager page. */
    private fun onScreen(root: View, text: String): TextView? = views(root).filterIsInstance<TextView>()
        .firstOrNull { it.text.toString() == text && it.isShown && it.getGlobalVisibleRect(Rect()) }

    /** A tap on a bottom tab; its gesture detector confirms it after the double-tap timeout. */
    private fun tapTab(root: View, text: String) {
        var tab: View = onScreen(root, text)!!
        // The found text lies inside the tab, so parents are climbed until the TextTab that takes
        // the touch; the cast fails if no ancestor is a TextTab.
        while (tab !is TextTab) tab = tab.parent as View
        val t = SystemClock.uptimeMillis()
        // DOWN at t and UP at t+50 ms, both at (5, 5) inside the tab, make one press.
        tab.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        tab.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5f, 5f, 0))
    }

    @Test
    fun messageTabListsFriendsWithLatestMessageAndOpensChat() {
        val bob = loginNewUser("bob")
        val bobToken = AppContextManager.userToken
        val amy = loginNewUser("amy")
        val amyToken = AppContextManager.userToken
        // Amy follows Bob and Bob follows her back, so they are friends, and Bob's message is the
        // latest one between them.
        await { NetworkCenter.relationAction(bob.uid, 1) }
        AppContextManager.userToken = bobToken
        await { NetworkCenter.relationAction(amy.uid, 1) }
        await { NetworkCenter.messageAction(amy.uid, "hello amy") }
        AppContextManager.userToken = amyToken

        val main = launchApp().get()
        val root = main.window.decorView
        waitUntil("the bottom tabs") { onScreen(root, "消息") != null }
        tapTab(root, "消息")
        waitUntil("bob and his message") { onScreen(root, bob.nickName) != null && onScreen(root, "hello amy") != null }
        // Clicking Bob's row starts ChatActivity with Bob's FriendItem in its extras.
        onScreen(root, bob.nickName)!!.performClick()
        val chat = shadowOf(main).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        assertEquals(bob.uid, FriendItem.from(chat.extras!!).userId)
    }

    @Test
    fun familiarTabAndOtherFeedTabShowTheirPages() {
        useBackend()
        val main = launchApp().get()
        val root = main.window.decorView
        waitUntil("the bottom tabs") { onScreen(root, "朋友") != null }
        // The feed is shown first, so the placeholder text is not yet on screen.
        assertNull(onScreen(root, "暂无内容"))
        tapTab(root, "朋友")
        waitUntil("the 朋友 page") { onScreen(root, "暂无内容") != null && onScreen(root, "推荐") == null }
        tapTab(root, "首页")
        waitUntil("the feed") { onScreen(root, "推荐") != null && onScreen(root, "暂无内容") == null }
        val tabs = views(root).filterIsInstance<TabLayout>().first { it.isShown }
        // The feed's second top tab shows the placeholder page, while the 推荐 tab label stays on
        // screen.
        tabs.getTabAt(1)!!.view.performClick()
        waitUntil("the 其它 page") { onScreen(root, "暂无内容") != null && onScreen(root, "推荐") != null }
    }
}
