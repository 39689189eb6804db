/*
 * Tests the video features end to end against the backend: the feed and play list pagers, likes,
 * comment panels and dialogs, follows and the author profile. Each test starts from the manifest's
 * launcher activity or from PlayListActivity, as a user would. VideoRulesTest then pins the rules
 * underneath: GreatManager's shared cache and counts, the feed cursor and request limiting,
 * adapter notifications, the comment panel's drag and snap, nested pager touch interception and
 * number formatting. The private helpers at the end find the feed pager, its view holders and the
 * root pager, and they send taps, double taps, pulls and long presses. holdCalls queues the app's
 * HTTP calls so that a test can make requests fail on demand. Login state and
 * PlayListActivity.initPos are static, so each test sets the ones it relies on before starting an
 * activity.
 */
package com.miriria.great.video

import android.app.Activity
import android.media.MediaPlayer
import android.os.SystemClock
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.*
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.ViewCompat
import androidx.fragment.app.*
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.miriria.base.support.AppContextManager
import com.miriria.base.support.model.User
import com.miriria.great.*
import com.miriria.great.data.*
import com.miriria.great.data.feed.VideoListResponse
import com.miriria.great.framework.GreatManager
import com.miriria.great.framework.comment.CommentNestScrollingLayout
import com.miriria.great.framework.comment.PortraitKeyboardFragment
import com.miriria.great.framework.login.LoginActivity
import com.miriria.great.framework.page.comment.*
import com.miriria.great.framework.page.fans.UserFansInfoActivity
import com.miriria.great.framework.page.profile.*
import com.miriria.great.framework.page.video.*
import com.miriria.great.framework.state.HomePageViewModel
import com.miriria.great.model.*
import com.miriria.great.publish.PublishVideoData
import com.miriria.great.utils.NumUtils
import com.miriria.uikit.ViewPager2Wrapper
import java.util.concurrent.*
import okhttp3.*
import okio.BufferedSink
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import retrofit2.Retrofit

/** The video jobs, each from its own start, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class VideoPagesTest {

    @Test
    fun feedShowsPlaysPagesAndRefreshes() {
        val me = loginNewUser("feed")
        // Posted in index order, so titles[39] is the newest and the first page shown; each title
        // carries one tag and one mention.
        val titles = (0 until 40).map { "v$it #fun @pal" }.onEach { publishVideo(it) }
        val app = launchApp()
        val activity = launchFeed(titles[39], app.get())
        val first = page(activity, 0)!!
        assertTrue(shownTexts(first.itemView).containsAll(listOf(me.nickName, "0")))
        assertEquals(View.GONE, first.itemView.findViewById<View>(R.id.iv_focus).visibility)
        // The clickable spans must cover exactly "#fun" and "@pal"; the texts are sorted so that
        // span order does not matter.
        val title = first.itemView.findViewById<TextView>(R.id.tv_content).text as Spanned
        assertEquals(listOf("#fun", "@pal"), title.getSpans(0, title.length, ClickableSpan::class.java)
            .map { title.substring(title.getSpanStart(it), title.getSpanEnd(it)) }.sorted())

        // One player view serves every page and is moved into the page being shown.
        val player = HomePageViewModel.get(activity).videoPlayerService.videoPlayerView
        val video = shadowOf(player) as ShadowVideoView
        assertSame(first.rootView, player.parent)
        assertEquals(first.great!!.playUrl, video.videoPath)
        // The shadow VideoView never prepares on its own, so the prepared callback is fired here
        // to start playback.
        video.onPreparedListener.onPrepared(MediaPlayer())
        val playing = listOf({}, first.rootView::performClick, first.rootView::performClick, app::pause, app::resume)
            .map { it(); player.isPlaying } // a tap pauses and resumes; so do the fragment's pause and resume
        assertEquals(listOf(true, false, true, false, true), playing)
        val pager = pager(activity).viewPager2
        // Switching pages stops the player and reparents it into the new page's root view.
        pager.setCurrentItem(1, false)
        assertEquals(ShadowVideoView.STOP, video.currentVideoState)
        assertSame(page(activity, 1)!!.rootView, player.parent)

        // within 3 of the end the next page follows on; past 20 items the first 10 go
        val shown = (pager.adapter as VideoAdapter).datas
        // The assertions trace as follows: with titles[39] down to titles[10] shown, position 27
        // lies within 3 of the last index 29. The next answer appends titles[9] to titles[0], and
        // dropping the first 10 leaves titles[29] at 0 and titles[9] at 20.
        pager.setCurrentItem(27, false)
        // titles[0] is the oldest post, so it appears only once the next page has been appended.
        waitUntil("the next page") { shown.any { it.getContent() == titles[0] } }
        assertEquals(listOf(titles[29], titles[9]), listOf(shown[0].getContent(), shown[20].getContent()))

        // a double tap on 首页 refreshes and a second inside 1.5 s is refused; a pull refreshes
        pager.setCurrentItem(0, false)
        val refresh = activity.findViewById<SwipeRefreshLayout>(R.id.feed_refreshLayout)
        val home = activity.findViewById<ViewGroup>(R.id.bottomTabLinearContainer).getChildAt(0) // 首页
        // Sends down/up, then down/up again 100 ms later, to the home tab.
        doubleTap(home)
        assertTrue(refresh.isRefreshing)
        doubleTap(home)
        // The time of the refused tap is taken so that the wait below outlasts the 1.5 s limit.
        val tapped = System.currentTimeMillis()
        assertEquals("请求过于频繁", ShadowToast.getTextOfLatestToast())
        // Waiting out the 1.5 s as well keeps the later pull from being refused by the same limit.
        waitUntil("refreshed") { !refresh.isRefreshing && System.currentTimeMillis() > tapped + 1500 }
        pull(refresh)
        assertTrue(refresh.isRefreshing)
        waitUntil("refreshed") { !refresh.isRefreshing }
    }

    @Test
    fun likeAsksForLoginThenChangesPageCacheAndServer() {
        // The author posts two images and logs out, so the like tap must first ask for a login.
        loginNewUser("liked")
        publishImage("like 1")
        publishImage("like 2")
        logout()
        val activity = launchFeed("like 2")
        val page = page(activity, 0)!!
        val like = page.itemView.findViewById<View>(R.id.iv_like)
        val count = page.itemView.findViewById<TextView>(R.id.tv_likecount)
        like.performClick()
        waitUntil("the login page") { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val login = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        // A different user is logged in before the login result arrives, so the pending like is
        // made as that user.
        val fan = loginNewUser("fan")
        // The LOGIN_SUCCESS result code makes the page go on with the like it held back.
        shadowOf(activity).receiveResult(login, LoginActivity.LOGIN_SUCCESS, null)
        // The author's other post holds a separate author object with the same uid; its
        // totalFavorited shows that every copy of the author is updated.
        val other = (pager(activity).adapter as VideoAdapter).datas[1]
        fun likes() = await { NetworkCenter.favoriteVideoList(fan.uid) }.greatList!!.map { it.gid }
        waitUntil("liked") { like.isSelected }
        assertEquals(listOf("1", 1, 1), listOf(count.text, page.great!!.likeCount, other.author!!.totalFavorited))
        assertEquals(listOf(page.great!!.gid), likes())
        // Unliking reverses all three counts and empties the server's list.
        like.performClick()
        waitUntil("unliked") { !like.isSelected }
        assertEquals(listOf("0", 0, 0), listOf(count.text, page.great!!.likeCount, other.author!!.totalFavorited))
        assertEquals(0, likes().size)
    }

    @Test
    fun commentPanelListsPostsAndDeletes() {
        loginNewUser("talked")
        publishImage("talk")
        val gid = newest().gid
        // Both comments are posted as the author, "first" then "second"; the panel lists the
        // newest on top.
        listOf("first", "second").forEach { await { NetworkCenter.commentAction(gid, 1, it) } }
        // A second user logs in, so the panel below posts and deletes as someone other than the
        // author.
        loginNewUser("talker")
        val app = launchApp()
        val activity = launchFeed("talk", app.get())
        page(activity, 0)!!.itemView.findViewById<View>(R.id.iv_comment).performClick()
        waitUntil("the panel") { activity.findViewById<View?>(R.id.comment_nest_scroll_layout) != null }
        val panel = activity.findViewById<View>(R.id.comment_nest_scroll_layout)
        waitUntil("the list") { shownTexts(panel).containsAll(listOf("2条评论", "second", "first")) }
        val keyboardFragment = (activity.supportFragmentManager.findFragmentByTag("comment_page_fragment") as
            com.miriria.great.framework.comment.CommentPageFragment).keyboardFragment
        // createFragment returns the keyboard fragment the panel already holds, rather than a
        // second one.
        assertSame(keyboardFragment, PortraitKeyboardFragment.createFragment(activity))

        panel.findViewById<View>(R.id.comment_edit).performClick()
        val keyboard = activity.findViewById<View>(R.id.input_bar_layout)
        assertTrue(keyboard.isShown)
        // The surrounding spaces are dropped before posting, so "mine" heads the list.
        keyboard.findViewById<EditText>(R.id.comment_edit).setText("  mine  ")
        keyboard.findViewById<View>(R.id.btn_send).performClick()
        val list = panel.findViewById<RecyclerView>(R.id.comment_recycler_view)
        waitUntil("posted") { shownTexts(panel).contains("3条评论") }
        assertEquals(listOf("mine", "second", "first"), (list.adapter as CommentAdapter).datas.map { it.content })
        // The feed page's own Great also counts the new comment.
        assertEquals(3, page(activity, 0)!!.great!!.commentCount)
        // Position 0 is the newest comment, "mine", which this user posted.
        deleteFirst(list)
        waitUntil("deleted") { shownTexts(panel).contains("2条评论") }
        assertEquals(2, await { NetworkCenter.commentList(gid) }.commentList!!.size)

        val detector = keyboardFragment.keyboardFakePopupWindow!!
        assertTrue(detector.isShowing)
        // Taking the activity through to destroy must dismiss the keyboard's popup window as well.
        app.pause().stop().destroy()
        assertFalse(detector.isShowing)
    }

    @Test
    fun followFromThePageThenToggleOnTheProfile() {
        val star = loginNewUser("star")
        publishImage("star")
        val me = loginNewUser("follower")
        val activity = launchFeed("star")
        val focus = page(activity, 0)!!.itemView.findViewById<View>(R.id.iv_focus)
        // Another user's post offers the follow button, and it hides once the follow succeeds.
        assertEquals(View.VISIBLE, focus.visibility)
        focus.performClick()
        waitUntil("followed") { focus.visibility == View.GONE }
        fun follows() = await { NetworkCenter.followList(me.uid) }.userList!!.map { it.uid }
        assertEquals(listOf(star.uid), follows())

        val button = profile(activity).findViewById<TextView>(R.id.tvAddfocus)
        // The profile already reads "已关注", and a tap toggles it back to "关注" and empties the
        // server's follow list.
        waitUntil("the profile") { button.isShown && button.text == "已关注" }
        button.performClick()
        waitUntil("unfollowed") { button.text == "关注" }
        assertEquals(0, follows().size)
    }

    @Test
    fun profileShowsTheShownAuthorWorksLikesListsAndGoesBack() {
        val author = loginNewUser("profiled")
        publishImage("work 1")
        publishImage("work 2")
        val work = newest().gid
        // The author likes the newest post, "work 2", so the profile shows "喜欢 1" next to "作品 2".
        await { NetworkCenter.favoriteVideo(work, 1) }
        val activity = launchFeed("work 2")
        val profile = profile(activity)
        waitUntil("the profile") { shownTexts(profile).containsAll(listOf(author.nickName, "作品 2", "喜欢 1")) }
        val works = profile.findViewById<ViewPager>(R.id.viewPager)
        // Reads the item count of the list in the currently selected tab's fragment.
        fun shown() = (works.adapter as CommPagerAdapter).getItem(works.currentItem).requireView()
            .findViewById<RecyclerView>(R.id.recyclerview).adapter!!.itemCount
        waitUntil("the works") { shown() == 2 }
        works.currentItem = 1
        waitUntil("the likes") { shown() == 1 }

        profile.findViewById<View>(R.id.llFans).performClick()
        val fans = shadowOf(activity).nextStartedActivity
        assertEquals(UserFansInfoActivity::class.java.name, fans.component!!.className)
        // The fans page receives the author's uid; the default of 0 would fail the check.
        assertEquals(author.uid, fans.getLongExtra("fans_page_user_id", 0))
        profile.findViewById<View>(R.id.ivReturn).performClick()
        // The return button takes the root pager back to the feed at page 0.
        assertEquals(0, rootPager(activity).currentItem)
    }

    @Test
    fun playListStartsAtInitPosAndPages() {
        // Posts 31 videos, "list 0" to "list 30", with "list 30" the newest.
        loginNewUser("list")
        (0..30).forEach { publishVideo("list $it") }
        // initPos is static and is read when the activity starts, so it is set before the activity
        // is built.
        PlayListActivity.initPos = 2
        val activity = Robolectric.buildActivity(PlayListActivity::class.java).setup().get()
        val pager = pager(activity).viewPager2
        val player = HomePageViewModel.get(activity).videoPlayerService.videoPlayerView
        // The test waits both for the pager's position and for the player to be moved into that
        // page.
        waitUntil("page 2") { pager.currentItem == 2 && player.parent === page(activity, 2)?.rootView }
        // Newest first, position 2 holds "list 28", after "list 30" and "list 29".
        assertEquals("list 28", page(activity, 2)!!.great!!.getContent())
        pager.setCurrentItem(27, false)
        // "list 0" is the 31st newest post, so it arrives only with the next page.
        waitUntil("the next page") { (pager.adapter as VideoAdapter).datas.any { it.getContent() == "list 0" } }
    }

    @Test
    fun commentDialogListsPostsDeletesAndCloses() {
        val activity = appOverACommentedImage("dialog", "earlier").get() as FragmentActivity
        var closed = false
        // The callback sets the flag that the close step below waits on.
        val dialog = CommentDialog(newest()) { closed = true }
        dialog.show(activity.supportFragmentManager, "comments")
        // The dialog's view stays null until the fragment has created it.
        waitUntil("the list") { dialog.view?.let { shownTexts(it).containsAll(listOf("1条评论", "earlier")) } == true }
        val view = dialog.requireView()
        view.findViewById<EditText>(R.id.et_comment).setText(" later ")
        view.findViewById<View>(R.id.btn_send).performClick()
        waitUntil("posted") { shownTexts(view).containsAll(listOf("2条评论", "later")) }
        // The newest comment, "later", is first in the list, so it is the one deleted.
        deleteFirst(view.findViewById(R.id.recyclerView))
        waitUntil("deleted") { shownTexts(view).let { it.contains("1条评论") && !it.contains("later") } }
        view.findViewById<View>(R.id.iv_close).performClick()
        waitUntil("closed") { closed }
    }

    @Test
    fun commentDialogComesBackWithItsVideoWhenTheActivityIsRecreated() {
        val app = appOverACommentedImage("again", "kept")
        CommentDialog(newest()) {}.show((app.get() as FragmentActivity).supportFragmentManager, "comments")
        // Runs the pending fragment commit, so the dialog is in the fragment manager before the
        // activity is recreated.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // The fragment manager brings the dialog back under its tag, and it must still reload the
        // comments of the same video.
        val restored = (app.recreate().get() as FragmentActivity).supportFragmentManager.findFragmentByTag("comments") as CommentDialog
        waitUntil("the list") { restored.view?.let { shownTexts(it).containsAll(listOf("1条评论", "kept")) } == true }
    }
}

/** The rules those jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class VideoRulesTest {

    @Test
    fun greatManagerMergesIntoTheCachedCopyAndUpdatesEveryCopyOfTheAuthor() {
        loginNewUser("counts")
        // nanoTime serves as both gid and author uid, so no cached entry from another test can
        // share them.
        val id = System.nanoTime()
        fun great(gid: Long, likes: Int) = Great().apply {
            this.gid = gid; likeCount = likes; commentCount = 4
            author = User().apply { uid = id; totalFavorited = 10; fansCount = 5; commentCount = 8 }
        }
        val manager = GreatManager.get()
        // update returns the cached instance for a gid; the first update caches this one.
        val cached = manager.update(great(id, 1).apply { setContent("kept") })
        val sibling = manager.update(great(id + 1, 0))
        // The same gid returns the same object, with likeCount and isLiked taking the new values
        // while the content stays "kept".
        assertSame(cached, manager.update(great(id, 7).apply { isLiked = true; setContent("new") }))
        assertEquals(listOf(7, true, "kept"), listOf(cached.likeCount, cached.isLiked, cached.getContent()))
        val login = AppContextManager.loginUserInfo!!
        // Unliking gives likeCount 7→6, and totalFavorited drops 10→9 on both posts because they
        // share the author uid; the login user's likeCount goes down by one to -1.
        manager.updateFavorite(cached, false)
        assertEquals(listOf(6, false, 9, 9, -1), listOf(cached.likeCount, cached.isLiked,
            cached.author!!.totalFavorited, sibling.author!!.totalFavorited, login.likeCount))
        // Following sets isFocused and raises fansCount from 5 to 6 on the sibling's author, and
        // raises the login user's focusCount to 1.
        manager.updateFollowStatus(cached, true)
        assertEquals(listOf(true, 6, 1), listOf(sibling.author!!.isFocused, sibling.author!!.fansCount, login.focusCount))
        // commentCount is per post (4→3 only on the cached post), but the author's commentCount
        // drops 8→7 on every copy.
        manager.updateComment(cached, -1)
        assertEquals(listOf(3, 4, 7), listOf(cached.commentCount, sibling.commentCount, sibling.author!!.commentCount))
    }

    @Test
    fun feedCursorGoesFromAnEmptyPageToNow() {
        loginNewUser("cursor")
        listOf("cursor 1", "cursor 2", "cursor 3").forEach { publishImage(it) }
        val activity = launchFeed("cursor 3")
        val answers = feedAnswers(activity)
        // Loads at least once, and stops at the first answer with an empty list.
        do loadMore(activity, answers) while (answers.last().getOrThrow().greatList!!.isNotEmpty())
        publishImage("cursor late")
        loadMore(activity, answers)
        assertEquals("cursor 3", answers.last().getOrThrow().greatList!!.first().getContent())
    }

    @Test
    fun refusedPullStopsItsSpinnerAndAFailedPageLetsPagingGoOn() {
        loginNewUser("flaky")
        (1..4).forEach { publishImage("flaky $it") }
        val activity = launchFeed("flaky 4")
        val answers = feedAnswers(activity)
        val refresh = activity.findViewById<SwipeRefreshLayout>(R.id.feed_refreshLayout)
        val pager = pager(activity).viewPager2
        // From here on the app's calls sit in the OkHttp queue until failQueued releases them.
        val (client, failQueued) = holdCalls()
        try {
            pager.setCurrentItem(pager.adapter!!.itemCount - 1, false)
            // Confirms that the paging request for the feed is queued and not yet answered.
            waitUntil("the page request") { client.dispatcher().queuedCalls().any { "feed" in it.request().url().encodedPath() } }
            pager.setCurrentItem(0, false)
            waitUntil { page(activity, 0) != null }
            // A pull while that request is pending is refused with a toast, and the spinner is
            // stopped.
            pull(refresh)
            assertEquals("请求过于频繁", ShadowToast.getTextOfLatestToast())
            assertFalse(refresh.isRefreshing)
        } finally {
            // The release runs in finally because the OkHttp client is shared by every later test.
            failQueued()
        }
        // The cancelled paging call fails with the network error toast and is recorded as a failed
        // answer; the next load still succeeds.
        waitUntil("the failure") { ShadowToast.getTextOfLatestToast() == "网络异常，请检查!" }
        assertTrue(answers.last().isFailure)
        loadMore(activity, answers)
        assertTrue(answers.last().isSuccess)
    }

    @Test
    fun adapterNotifiesThePositionsItChanges() {
        val adapter = WorkAdapter(RuntimeEnvironment.getApplication(), mutableListOf())
        val log = mutableListOf<String>()
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(start: Int, count: Int) { log += "+$start,$count" }
            override fun onItemRangeRemoved(start: Int, count: Int) { log += "-$start,$count" }
        })
        fun c(text: String) = Great().apply { setContent(text) }
        // Trace: two items at 0 give "+0,2"; an empty list sends nothing; "c" at index 2 gives
        // "+2,1"; "top" at 0 gives "+0,1"; removing index 2 ("b") gives "-2,1".
        adapter.addDatas(listOf(c("a"), c("b")))
        adapter.addDatas(emptyList())
        adapter.addData(c("c"))
        adapter.addDataToPostion(c("top"), 0)
        adapter.removeDataFromPosition(2)
        assertEquals(listOf("top", "a", "c"), adapter.datas.map { it.getContent() })
        // Removing 2 leaves ["c"]; asking for 5 removes only the 1 left, so the log reads "-0,1".
        adapter.removeItemsFromStart(2)
        adapter.removeItemsFromStart(5)
        assertEquals(listOf("+0,2", "+2,1", "+0,1", "-2,1", "-0,2", "-0,1"), log)
        assertEquals(0, adapter.itemCount)
    }

    @Test
    fun commentPanelTakesDragsBeforeTheListAndSnapsToTheNearerEnd() {
        // The layout is measured and laid out at 400x1000 px without any activity.
        val root = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.comment_page_fragment_layout, null)
        val exactly = { px: Int -> View.MeasureSpec.makeMeasureSpec(px, View.MeasureSpec.EXACTLY) }
        root.measure(exactly(400), exactly(1000))
        root.layout(0, 0, 400, 1000)
        val panel = root.findViewById<CommentNestScrollingLayout>(R.id.comment_nest_scroll_layout)
        val list = root.findViewById<RecyclerView>(R.id.comment_recycler_view)
        val told = mutableListOf<String>()
        panel.setLayoutStateListener(object : CommentNestScrollingLayout.ILayoutStateListener {
            override fun onExpanded() { told += "expanded" }
            override fun onCollapsed() { told += "collapsed" }
        })
        // Returns the y that the panel consumed from a touch drag before the list could scroll.
        fun drag(dy: Int) = IntArray(2).also { panel.onNestedPreScroll(list, 0, dy, it, ViewCompat.TYPE_TOUCH) }[1]
        // Trace: at 0 the panel is fully open, so 30 up is left to the list; -100 moves it down to
        // 100; 60 brings it to 40; of the next 90 only 40 is consumed, to reach 0.
        assertEquals(listOf(0, -100, 60, 40), listOf(drag(30), drag(-100), drag(60), drag(90)))
        assertEquals(0f, panel.translationY)

        panel.translationY = 340f // the panel hides at 1000 - 300 (the placeholder) = 700
        panel.onStopNestedScroll(list, ViewCompat.TYPE_TOUCH)
        waitUntil("shown") { panel.isShowing() }
        assertFalse("an upward fling on the shown panel is the list's", panel.onNestedPreFling(list, 0f, 2000f))
        panel.translationY = 360f
        panel.onStopNestedScroll(list, ViewCompat.TYPE_TOUCH)
        waitUntil("hidden") { panel.visibility == View.GONE }
        assertEquals(700f, panel.translationY)
        // Each snap notifies the listener exactly once.
        assertEquals(listOf("expanded", "collapsed"), told)
    }

    @Test
    fun aNestedPagerJudgesOnlyAGestureItSawStartInScreenCoordinates() {
        // Two pagers of 400x200 px are stacked, the inner one 200 px down; the outer one's parent
        // records every requestDisallowInterceptTouchEvent call.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val blocked = mutableListOf<Boolean>()
        val outer = ViewPager2Wrapper(activity)
        val inner = ViewPager2Wrapper(activity).apply {
            viewPager2.orientation = androidx.viewpager2.widget.ViewPager2.ORIENTATION_VERTICAL
            adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                override fun getItemCount() = 2
                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
                    View(parent.context).apply { layoutParams = ViewGroup.LayoutParams(-1, -1) }) {}
            }
        }
        activity.setContentView(android.widget.LinearLayout(activity).apply {
            orientation = android.widget.LinearLayout.VERTICAL
            addView(object : android.widget.FrameLayout(activity) {
                override fun requestDisallowInterceptTouchEvent(disallow: Boolean) { blocked += disallow }
            }.apply { addView(outer) }, 400, 200)
            addView(android.widget.FrameLayout(activity).apply { addView(inner) }, 400, 200)
        })
        // The inner pager is left on item 1, so it can still scroll back toward item 0.
        inner.setCurrentItem(1, false)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        outer.addChild(inner) // the outer pager can't scroll, the inner one can go back up
        // offsetLocation by -top turns screen coordinates into the inner pager's own coordinates,
        // as a child receives them.
        fun event(action: Int, x: Float, y: Float, down: Long, top: Float = 0f) =
            MotionEvent.obtain(down, down, action, x, y, 0).apply { offsetLocation(0f, -top) }

        // the inner pager, 200 px down the screen, saw the gesture start: a sideways drag isn't its
        outer.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, 100f, 210f, 1))
        // At screen y 210 this is y 10 in the inner pager.
        inner.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, 100f, 210f, 1, top = 200f))
        // A 50 px sideways move with no vertical part is not the vertical inner pager's gesture,
        // so the outer pager's parent may intercept.
        outer.onInterceptTouchEvent(event(MotionEvent.ACTION_MOVE, 150f, 210f, 1))
        assertEquals(false, blocked.last())
        // a later gesture away from the inner pager: its old start point doesn't count
        outer.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, 100f, 400f, 2))
        outer.onInterceptTouchEvent(event(MotionEvent.ACTION_MOVE, 130f, 480f, 2))
        // Although the move is vertical, the inner pager never saw this gesture's down, so the
        // parent is still allowed to intercept.
        assertEquals(false, blocked.last())
    }

    @Test
    fun numberFilterRanges() {
        // The cases pin the edges: 9999 stays as digits; from 10000 values are written in 万 with
        // at most one decimal and no trailing .0, and from 100000000 in 亿.
        assertEquals(listOf("-3", "9999", "1万", "1.2万", "100万", "123万", "9999万", "1亿", "1.5亿"),
            listOf(-3, 9999, 10000, 12345, 999999, 1234567, 99999999, 100000000, 150000000).map { NumUtils.numberFilter(it) })
    }

    private fun feedAnswers(activity: FragmentActivity): MutableList<Result<VideoListResponse>> {
        // Collects fragments at every depth, including those in child fragment managers.
        fun all(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }
        val feed = all(activity.supportFragmentManager).filterIsInstance<FeedRecommendFragment>().single()
        // Asking a provider with the same fragment owner returns the fragment's own ViewModel, so
        // every later feed answer is appended to the list.
        return mutableListOf<Result<VideoListResponse>>().also { answers ->
            ViewModelProvider(feed)[RequestNetViewModel::class.java].feedListResult.observeForever { answers += it }
        }
    }

    /** Selects the last page (the one before when the last is shown) and waits for the next answer. */
    private fun loadMore(activity: Activity, answers: List<*>) {
        val pager = pager(activity).viewPager2
        val last = pager.adapter!!.itemCount - 1
        val seen = answers.size
        // Selecting the item that is already current would not change the page, hence the step
        // back from the last.
        pager.setCurrentItem(if (pager.currentItem == last) last - 1 else last, false)
        // The wait compares against the count taken before the move, so only a new answer ends it.
        waitUntil("the next page") { answers.size > seen }
    }

    /** Keeps the app's next calls queued (its HTTP client runs one at a time, and that one waits); gives the release. */
    private fun holdCalls(): Pair<OkHttpClient, () -> Unit> {
        // Reads the static retrofit field by reflection to reach the OkHttp client the app uses
        // for its calls.
        val client = ServiceCreator::class.java.getDeclaredField("retrofit").apply { isAccessible = true }
            .let { (it.get(null) as Retrofit).callFactory() as OkHttpClient }
        val gate = CountDownLatch(1)
        // With one request allowed, the blocking call below takes the only slot, and every later
        // call waits in the queue.
        client.dispatcher().maxRequests = 1
        // The body's writeTo blocks on the latch for up to 20 s, so this call holds the slot until
        // released.
        client.newCall(Request.Builder().url(useBackend().baseUrl()).post(object : RequestBody() {
            override fun contentType(): MediaType? = null
            override fun writeTo(sink: BufferedSink) { gate.await(20, TimeUnit.SECONDS) }
        }).build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: java.io.IOException) {}
            override fun onResponse(call: Call, response: Response) = response.close()
        })
        // Queued calls are cancelled before the latch opens, so they fail instead of taking the
        // freed slot; then the limit goes back to 64.
        return client to { client.dispatcher().queuedCalls().forEach { it.cancel() }; gate.countDown(); client.dispatcher().maxRequests = 64 }
    }
}

private fun launchFeed(title: String, app: Activity? = null): FragmentActivity {
    val activity = (app ?: launchApp().get()) as FragmentActivity
    // The given title appearing on screen shows that the feed has loaded down to that post.
    waitUntil("the page $title") { shownTexts(activity.window.decorView).contains(title) }
    return activity
}

/** The app started after a new user's new image got [comment]. */
private fun appOverACommentedImage(name: String, comment: String): org.robolectric.android.controller.ActivityController<Activity> {
    loginNewUser(name)
    publishImage(name)
    val gid = newest().gid
    await { NetworkCenter.commentAction(gid, 1, comment) }
    return launchApp()
}

/**
 * A feed request without a cursor lists the newest post first.
 */
private fun newest() = await { NetworkCenter.feedList(null) }.greatList!![0]

private fun pager(activity: Activity) = activity.findViewById<ViewPager2Wrapper>(R.id.feed_viewpager2wrapper)

/**
 * Null when no view holder is bound at that position.
 */
private fun page(activity: Activity, i: Int) = pager(activity).getViewHolderByAdapterPosition(i) as RootViewHolder?

private fun rootPager(activity: Activity) =
    (activity.findViewById<ViewGroup>(R.id.root_container).getChildAt(0) as ViewPager2Wrapper).viewPager2

/** The author profile: the root pager's second page, reached as a swipe would. */
private fun profile(activity: Activity): View {
    rootPager(activity).setCurrentItem(1, false)
    lateinit var page: View
    waitUntil("the profile page") {
        (rootPager(activity).getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(1)?.itemView?.also { page = it } != null
    }
    return page
}

/**
 * Event time equals down time, with the touch at x 10.
 */
private fun touch(v: View, action: Int, at: Long, y: Float = 10f) =
    v.dispatchTouchEvent(MotionEvent.obtain(at, at, action, 10f, y, 0))

/**
 * Down and up at 0 and 10 ms, then again at 100 and 110 ms from now.
 */
private fun doubleTap(v: View) = listOf(0, 10, 100, 110).forEachIndexed { i, dt ->
    touch(v, if (i % 2 == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_UP, SystemClock.uptimeMillis() + dt)
}

/** A pull; Robolectric ends the spinner's animation without View.onAnimationEnd, where the layout goes on. */
private fun pull(v: SwipeRefreshLayout) {
    val t = SystemClock.uptimeMillis()
    touch(v, MotionEvent.ACTION_DOWN, t)
    // Moves from y 40 to 400 in 60 px steps under one down time, then lifts at 400.
    for (y in 40..400 step 60) touch(v, MotionEvent.ACTION_MOVE, t, y.toFloat())
    touch(v, MotionEvent.ACTION_UP, t, 400f)
    // Fails unless exactly one child has that class name.
    val spinner = (0 until v.childCount).map(v::getChildAt).single { it.javaClass.simpleName == "CircleImageView" }
    View::class.java.getDeclaredMethod("onAnimationEnd").apply { isAccessible = true }.invoke(spinner)
}

/** A long press on the first comment, then 删除. */
private fun deleteFirst(list: RecyclerView) {
    list.findViewHolderForAdapterPosition(0)!!.itemView.performLongClick()
    (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
}

/** Publishes a file named *.mp4, which the stand-in serves as a video (type 0). */
private fun publishVideo(title: String) {
    val text = MediaType.parse("text/plain")
    // The uploaded bytes are the PNG, sent under a .mp4 name and a video/mp4 type.
    val data = PublishVideoData(
        RequestBody.create(text, title), RequestBody.create(text, AppContextManager.userToken),
        MultipartBody.Part.createFormData("data", "clip.mp4", RequestBody.create(MediaType.parse("video/mp4"), PNG))
    )
    // check throws unless the server answers with code 0.
    check(await { NetworkCenter.publishVideo(data) }.code == 0)
}
