/*
 * Checks ChatActivity against the backend with two users who follow each other, Amy logged in and
 * Bob writing to her. friends() builds the pair, and asBob swaps the shared token for a single
 * call. chatWithBob opens the chat the way Amy's friends list does, and shownMessages reads the
 * RecyclerView back as side-tagged text. The chat is expected to poll about every two seconds, to
 * report errors as toasts while it goes on polling, and to leave no poll pending once destroyed.
 */
package com.miriria.great

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.miriria.base.support.AppContextManager
import com.miriria.great.data.NetworkCenter
import com.miriria.great.im.ChatActivity
import com.miriria.great.im.ChatMessageAdapter
import com.miriria.great.im.ChatMessageItem
import com.miriria.great.im.ChatMessageViewHolder
import com.miriria.great.model.FriendItem
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ChatTest {

    /**
     * The tokens are kept from each login so that the shared AppContextManager.userToken can be
     * switched between the two users.
     */
    private lateinit var bobToken: String
    private lateinit var amyToken: String

    /** Amy and Bob follow each other and each sent one message; Amy stays logged in. */
    private fun friends() {
        val bob = loginNewUser("bob")
        bobToken = AppContextManager.userToken
        val amy = loginNewUser("amy")
        amyToken = AppContextManager.userToken
        // Amy logged in last, so these two calls run with her token: she follows Bob and then
        // writes to him.
        await { NetworkCenter.relationAction(bob.uid, 1) }
        await { NetworkCenter.messageAction(bob.uid, "hi bob") }
        asBob { NetworkCenter.relationAction(amy.uid, 1) }
        asBob { NetworkCenter.messageAction(amy.uid, "hi amy") }
    }

    private fun asBob(call: suspend () -> Any) {
        // Bob's token is set only for this one call, and Amy's is put back after it returns, so
        // later calls go out as Amy again.
        AppContextManager.userToken = bobToken
        await(call)
        AppContextManager.userToken = amyToken
    }

    /** The chat with Bob, opened as FriendsDataAdapter opens it from Amy's friends list. */
    private fun chatWithBob(): ActivityController<ChatActivity> {
        // Amy has exactly one friend, Bob; single() fails if the two follows did not make them
        // friends.
        val friend = await { NetworkCenter.friendsList(AppContextManager.loginUserInfo!!.uid) }.userList!!.single()
        val intent = Intent().putExtras(FriendItem.from(friend).toBundle())
            .setClass(RuntimeEnvironment.getApplication(), ChatActivity::class.java)
        return Robolectric.buildActivity(ChatActivity::class.java, intent).setup()
    }

    /** Each shown message with its side, L (received) or R (sent). */
    private fun shownMessages(chat: ChatActivity): List<String> {
        val list = chat.findViewById<RecyclerView>(R.id.msg_recycler_view)
        // Each row is tagged L when its left layout is shown and R otherwise, followed by its one
        // shown text, e.g. "R:hi bob" for Amy's own message.
        return (0 until list.childCount).map { list.getChildAt(it) }.map {
            (if (it.findViewById<View>(R.id.left_layout).isShown) "L:" else "R:") + shownTexts(it).single()
        }
    }

    @Test
    fun chatShowsBothSidesPollsForNewOnesAndSends() {
        friends()
        val controller = chatWithBob()
        val chat = controller.get()
        waitUntil("the two messages") { shownMessages(chat) == listOf("R:hi bob", "L:hi amy") }
        // Bob's new message can only reach the open chat through its polling, since the chat
        // itself has sent nothing.
        asBob { NetworkCenter.messageAction(AppContextManager.loginUserInfo!!.uid, "new from bob") }
        waitUntil("the polled message") { shownMessages(chat).lastOrNull() == "L:new from bob" }
        // Bob writes again before the next poll, and Amy answers before it too
        val amy = AppContextManager.loginUserInfo!!.uid
        // Bob sends with his token put in the query, so the shared token stays Amy's while the
        // chat keeps polling and sending as her.
        OkHttpClient().newCall(Request.Builder().post(RequestBody.create(null, ""))
            .url("${AppContextManager.baseUrl}douyin/message/action/?token=$bobToken&to_user_id=$amy&content=late&action_type=1")
            .build()).execute().close()
        val input = chat.findViewById<EditText>(R.id.input_text)
        input.setText("reply")
        chat.findViewById<Button>(R.id.btn_send).performClick()
        waitUntil("the sent message") { shownMessages(chat).contains("R:reply") && input.text.isEmpty() }
        waitUntil("the late message") { chat.datas.any { it.content == "late" } }
        val later = System.currentTimeMillis() + 2500
        waitUntil("two more polls") { System.currentTimeMillis() > later }
        // Five messages in all after two further polls: hi bob, hi amy, new from bob, late and
        // reply. A message that came both from the send and from a poll is therefore not listed
        // twice.
        assertEquals(5, chat.datas.size)
        controller.pause().stop().destroy()
        Thread.sleep(300) // an answer still on its way arrives and runs; the looper clock stays
        shadowOf(Looper.getMainLooper()).idle()
        // nothing due within the next two seconds: the lifecycle's own 5 s cancel may remain, no poll
        val next = shadowOf(Looper.getMainLooper()).nextScheduledTaskTime.toMillis()
        assertTrue("a poll left", next == 0L || next > SystemClock.uptimeMillis() + 2000)
    }

    @Test
    fun serverErrorsAreToldAndPollingGoesOnTwoSecondsLater() {
        friends()
        // The backend does not know this token, so both the chat's poll and its send fail with it.
        AppContextManager.userToken = "no-such-token"
        val chat = chatWithBob().get()
        waitUntil("the poll's error") { ShadowToast.getTextOfLatestToast() == "服务器开小差了" }
        val failedAt = System.currentTimeMillis()
        val input = chat.findViewById<EditText>(R.id.input_text)
        input.setText("lost")
        chat.findViewById<Button>(R.id.btn_send).performClick()
        waitUntil("the send's error") { ShadowToast.getTextOfLatestToast() == "发送消息失败" }
        // A failed send leaves the typed text in the input so it is not lost.
        assertEquals("lost", input.text.toString())
        AppContextManager.userToken = amyToken
        // With Amy's token back, the next poll lists the two messages, no sooner than about two
        // seconds after the failed one; the 1900 ms bound leaves 100 ms of slack.
        waitUntil("the next poll") { chat.datas.size == 2 }
        assertTrue(System.currentTimeMillis() - failedAt >= 1900)
    }

    @Test
    fun messagesGoRightWhenNobodyIsLoggedIn() {
        // Logged out, and with no sender set on the item, a bound message shows its right layout
        // and hides its left one.
        logout()
        val adapter = ChatMessageAdapter(listOf(ChatMessageItem().apply { content = "m" }))
        val holder: ChatMessageViewHolder = adapter.onCreateViewHolder(FrameLayout(RuntimeEnvironment.getApplication()), 0)
        adapter.onBindViewHolder(holder, 0)
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(holder.leftLayout.visibility, holder.rightLayout.visibility))
    }
}
