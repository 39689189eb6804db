/*
 * Calls the data package's suspend functions directly against the backend; each one returns a
 * Result whose value carries the backend's code and msg. A refusal still arrives as a value, so
 * getOrThrow succeeds and the test reads code and msg from it. The first test chains likes,
 * follows, messages and time-bounded pages across two users, and the second checks two refusals.
 */
package com.miriria.great

import com.miriria.base.support.AppContextManager
import com.miriria.great.data.favoriteVideo
import com.miriria.great.data.feedList
import com.miriria.great.data.followList
import com.miriria.great.data.followerListRequest
import com.miriria.great.data.friendsListRequest
import com.miriria.great.data.messageActionRequest
import com.miriria.great.data.messageListRequest
import com.miriria.great.data.relationAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The suspend calls of the data package against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class DataLayerTest {

    @Test
    fun suspendCallsAnswerWhatTheBackendSays() {
        val a = loginNewUser("dataA")
        val tokenA = AppContextManager.userToken
        val b = loginNewUser("dataB")
        // dataB logged in last, so the work is published and liked, and dataA is followed, all as
        // dataB.
        publishImage("data layer work")
        val page = await { feedList(null) }.getOrThrow()
        val work = page.greatList!!.first { it.getContent() == "data layer work" }
        assertEquals(0, await { favoriteVideo(work.gid, 1) }.getOrThrow().code)
        assertEquals(0, await { relationAction(a.uid, 1) }.getOrThrow().code)
        val liked = await { feedList(null) }.getOrThrow().greatList!!.first { it.gid == work.gid }
        // The next feed shows the work as liked by the caller, with exactly one like.
        assertTrue(liked.isLiked && liked.likeCount == 1)
        // the next page starts after the given time: the newest work is not on it
        assertTrue(await { feedList(page.nextTime) }.getOrThrow().greatList!!.none { it.gid == work.gid })

        // Back as dataA, who follows dataB in return so that the two become friends, and then
        // writes to dataB.
        AppContextManager.userToken = tokenA
        assertEquals(0, await { relationAction(b.uid, 1) }.getOrThrow().code)
        assertEquals(0, await { messageActionRequest(b.uid, "hello b") }.getOrThrow().code)
        assertEquals(listOf(b.uid), await { followList(a.uid) }.getOrThrow().userList!!.map { it.uid })
        assertEquals(listOf(b.uid), await { followerListRequest(a.uid) }.getOrThrow().userList!!.map { it.uid })
        val friend = await { friendsListRequest(a.uid) }.getOrThrow().userList!!.single()
        // The single friend, dataB, carries the latest message of the chat and msgType 1.
        assertEquals(listOf(b.uid, "hello b", 1), listOf(friend.uid, friend.message, friend.msgType))
        val chat = await { messageListRequest(b.uid, 0) }.getOrThrow().messageList!!
        assertEquals(listOf("hello b"), chat.map { it.content })
        // Asking from the last message's own createTime returns an empty list, so that message is
        // not handed out a second time.
        assertTrue(await { messageListRequest(b.uid, chat.last().createTime) }.getOrThrow().messageList!!.isEmpty())
    }

    @Test
    fun refusalsComeBackAsTheBackendsStatus() {
        val me = loginNewUser("dataSelf")
        val self = await { relationAction(me.uid, 1) }.getOrThrow()
        // Following oneself comes back as code 1 with the backend's message, not as a failed
        // Result.
        assertEquals(1 to "you cannot follow yourself", self.code to self.msg)
        logout()
        // Logged out, the request has no token, and the backend's refusal text is returned as msg.
        assertEquals("token is required", await { favoriteVideo(1, 1) }.getOrThrow().msg)
    }
}
