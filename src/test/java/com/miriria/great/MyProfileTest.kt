/*
 * Exercises the 我 page and the activities it opens, against the backend and with Fresco views.
 * fragments collects every fragment at any depth, and openMe taps the fifth bottom tab and returns
 * the activity together with MyProfileFragment's view once the logged-in name shows. loginAs
 * switches the shared login state locally, and firstRow with button reaches the first row of a
 * follow or fan list and its follow button. The tests cover works and likes counts, logout from
 * the drawer, saving the base URL with a restart, the follow and fan lists, and a background's
 * height taken from an image's aspect ratio.
 */
package com.miriria.great

import android.app.Activity
import android.content.Intent
import android.os.Process
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.facebook.drawee.controller.AbstractDraweeController
import com.facebook.drawee.controller.ControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.image.ImmutableQualityInfo
import com.google.android.material.tabs.TabLayout
import com.miriria.base.support.AppContextManager
import com.miriria.base.support.model.User
import com.miriria.great.data.NetworkCenter
import com.miriria.great.framework.page.fans.UserFansFragment
import com.miriria.great.framework.page.fans.UserFansInfoActivity
import com.miriria.great.framework.page.fans.UserFansInfoActivity.Companion.FANS_PAGE
import com.miriria.great.framework.page.fans.UserFansInfoActivity.Companion.FOLLOWS_PAGE
import com.miriria.great.framework.page.profile.MyWorkFragment
import com.miriria.great.framework.page.profile.MyProfileFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowToast

/** The 我 page and what opens from it: follow/fan lists, the drawer's logout and advanced setting. */
@RunWith(RobolectricTestRunner::class)
class MyProfileTest {

    /**
     * Each fragment is followed by its own child fragments, e.g. [A, A's child, B].
     */
    private fun fragments(fm: FragmentManager): List<Fragment> =
        fm.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }

    /** The app started, 我 tapped, the refreshed profile of the logged-in user shown. */
    private fun openMe(): Pair<FragmentActivity, View> {
        val main = launchApp().get() as FragmentActivity
        // The fifth child of the bottom tab bar is 我; it is pressed with touch events rather than
        // performClick.
        val me = main.findViewById<ViewGroup>(R.id.bottomTabLinearContainer).getChildAt(4)
        val t = SystemClock.uptimeMillis()
        me.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        me.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1f, 1f, 0))
        val name = AppContextManager.loginUserInfo!!.nickName
        // single() fails if the tap left no MyProfileFragment, or more than one.
        val page = fragments(main.supportFragmentManager).filterIsInstance<MyProfileFragment>().single().requireView()
        waitUntil("my profile shown") { shownTexts(page).contains(name) }
        return main to page
    }

    private fun loginAs(user: User, token: String) {
        // Sets the shared token, user and flag so that later calls go out as this user; nothing is
        // sent to the backend.
        AppContextManager.userToken = token
        AppContextManager.loginUserInfo = user
        AppContextManager.isLogin = true
    }

    @Test
    fun meShowsMyProfileRefreshedWithMyWorksAndLikes() {
        val me = loginNewUser("me")
        publishImage("my work")
        // The one published work is then liked by the same user, which makes one work and one
        // like.
        val video = await { NetworkCenter.myVideoList(me.uid) }.greatList!!.single()
        await { NetworkCenter.favoriteVideo(video.gid, 1) }

        val (main, page) = openMe()
        waitUntil("tabs counted") { shownTexts(page).containsAll(listOf("作品 1", "喜欢 1")) }
        // Opening the page refreshed the stored user, so its workCount is now 1.
        assertEquals(1, AppContextManager.loginUserInfo!!.workCount)
        // The item count of the MyWorkFragment whose PAGE_NAME argument matches, e.g. PAGE_WORK or
        // PAGE_LIKE.
        fun count(name: String) = fragments(main.supportFragmentManager).filterIsInstance<MyWorkFragment>()
            .single { it.arguments?.getString(MyProfileFragment.PAGE_NAME) == name }
            .requireView().findViewById<RecyclerView>(R.id.recyclerview).adapter!!.itemCount
        waitUntil("my works listed") { count(MyProfileFragment.PAGE_WORK) == 1 }
        // The like list is only checked after the pager has turned to its second page.
        page.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        waitUntil("my likes listed") { count(MyProfileFragment.PAGE_LIKE) == 1 }
    }

    @Test
    fun drawerLogoutClearsTheLoginAndGoesBackToMain() {
        loginNewUser("out")
        val (main, page) = openMe()
        page.findViewById<View>(R.id.iv_more).performClick()
        val drawer = page.findViewById<DrawerLayout>(R.id.drawer)
        // Nothing draws under Robolectric, so the drawer's slide is stepped as drawing would.
        waitUntil("drawer open") { drawer.computeScroll(); drawer.isDrawerOpen(page.findViewById<View>(R.id.drawer_content)) }
        page.findViewById<View>(R.id.logout_btn).performClick()
        // Logout clears the flag, the user and the token, then starts MainActivity with CLEAR_TOP
        // and finishes this activity.
        assertFalse(AppContextManager.isLogin)
        assertNull(AppContextManager.loginUserInfo)
        assertEquals("", AppContextManager.userToken)
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
        assertTrue(main.isFinishing)
    }

    @Test
    fun advancedSettingStoresTheBaseUrlAndRestartsTheApp() {
        val url = useBackend().baseUrl()
        loginNewUser("cfg")
        val (main, page) = openMe()
        page.findViewById<View>(R.id.btn_config).performClick()
        // The config activity is built from the intent that the profile page's button started.
        val config = Robolectric.buildActivity(AdvancedConfigActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val field = config.findViewById<EditText>(R.id.et_visit_host)
        assertEquals(url, field.text.toString())
        // Spaces around the URL are trimmed before it is stored.
        field.setText("  http://10.0.2.2:8080/ ")
        config.findViewById<View>(R.id.btn_save).performClick()
        assertEquals("http://10.0.2.2:8080/", AppContextManager.baseUrl)
        // The restart is not immediate: nothing is started yet, and MainActivity with NEW_TASK
        // appears only once the process has been killed.
        assertNull(shadowOf(config).nextStartedActivity)
        waitUntil("restart") { ShadowProcess.wasKilled(Process.myPid()) }
        val restart = shadowOf(config).nextStartedActivity
        assertEquals(MainActivity::class.java.name, restart.component!!.className)
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        // Puts the base URL back, since AppContextManager keeps it across tests.
        AppContextManager.baseUrl = url
    }

    @Test
    fun advancedSettingRefusesAnEmptyUrl() {
        val url = useBackend().baseUrl()
        val config = Robolectric.buildActivity(AdvancedConfigActivity::class.java).setup().get()
        // An empty and a blank input are both refused with the same toast.
        for (input in listOf("", "   ")) {
            config.findViewById<EditText>(R.id.et_visit_host).setText(input)
            config.findViewById<View>(R.id.btn_save).performClick()
            assertEquals("没有输入任何内容", ShadowToast.getTextOfLatestToast())
        }
        // Two seconds of looper time pass with no restart, no change to the base URL and no
        // process kill.
        shadowOf(config.mainLooper).idleFor(java.time.Duration.ofSeconds(2))
        assertEquals(url, AppContextManager.baseUrl)
        assertNull(shadowOf(config).nextStartedActivity)
        assertFalse(ShadowProcess.wasKilled(Process.myPid()))
    }

    private fun FragmentActivity.firstRow(pageName: String): View? =
        fragments(supportFragmentManager).filterIsInstance<UserFansFragment>()
            .firstOrNull { it.arguments?.getString(UserFansInfoActivity.PAGE_NAME) == pageName }
            ?.let { (it.view as RecyclerView?)?.getChildAt(0) }

    private fun View.button() = findViewById<Button>(R.id.btn_follow)

    @Test
    fun followAndFanListsFromMyProfileFollowBackFromARow() {
        val me = loginNewUser("me")
        val myToken = AppContextManager.userToken
        val b = loginNewUser("b")
        val c = loginNewUser("c")
        // c logged in last, so c follows me, and then me follows b: me's follows are [b] and its
        // fans are [c].
        await { NetworkCenter.relationAction(me.uid, 1) }
        loginAs(me, myToken)
        await { NetworkCenter.relationAction(b.uid, 1) }

        val (main, page) = openMe()
        page.findViewById<View>(R.id.llFans).performClick()
        val fans = Robolectric.buildActivity(UserFansInfoActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        assertEquals(me.nickName, fans.findViewById<TextView>(R.id.tv_fans_title).text.toString())
        // A row for a followed user offers 取消关注, and a fan who is not followed back gets 关注.
        waitUntil("my follows listed") { fans.firstRow(FOLLOWS_PAGE)?.let(::shownTexts) == listOf(b.nickName, "取消关注") }
        val tabs = fans.findViewById<TabLayout>(R.id.tab_fans)
        tabs.getTabAt(1)!!.select()
        waitUntil("my fans listed") { fans.firstRow(FANS_PAGE)?.let(::shownTexts) == listOf(c.nickName, "关注") }
        // Both tab titles carry their counts, one follow and one fan.
        assertEquals(listOf("关注 1", "粉丝 1"), (0..1).map { tabs.getTabAt(it)!!.text.toString() })

        // Following c back from the row turns its button and adds c after b to me's follow list.
        fans.firstRow(FANS_PAGE)!!.button().performClick()
        waitUntil("followed back") { fans.firstRow(FANS_PAGE)!!.button().text == "取消关注" }
        assertEquals(listOf(b.uid, c.uid), await { NetworkCenter.followList(me.uid) }.userList!!.map { it.uid })
    }

    @Test
    fun aRefusedFollowKeepsTheRowButtonAndARecreatedListShowsEachUserOnce() {
        val me = loginNewUser("self")
        val myToken = AppContextManager.userToken
        val b = loginNewUser("b")
        loginAs(me, myToken)
        // me follows b, so b's fan page lists me, and the follow button on that row would make me
        // follow itself.
        await { NetworkCenter.relationAction(b.uid, 1) }
        val intent = Intent(RuntimeEnvironment.getApplication(), UserFansInfoActivity::class.java)
            .putExtra(UserFansInfoActivity.FANS_PAGE_TITLE, b.nickName).putExtra(UserFansInfoActivity.FANS_PAGE_USER_ID, b.uid)
        val controller = Robolectric.buildActivity(UserFansInfoActivity::class.java, intent).setup()
        val fans = controller.get()
        fans.findViewById<TabLayout>(R.id.tab_fans).getTabAt(1)!!.select()
        waitUntil("b's fans listed") { fans.firstRow(FANS_PAGE)?.let(::shownTexts) == listOf(me.nickName, "关注") }
        fans.firstRow(FANS_PAGE)!!.button().performClick()
        // The backend refuses; its message is toasted and the row's button keeps 关注.
        waitUntil("refused") { ShadowToast.getTextOfLatestToast() == "you cannot follow yourself" }
        assertEquals("关注", fans.firstRow(FANS_PAGE)!!.button().text.toString())

        // recreated, the pages get the kept result and fetch again: b's one fan is listed once
        val again = controller.recreate().get()
        val later = System.currentTimeMillis() + 1500
        waitUntil("fetched again") { System.currentTimeMillis() > later }
        val fanPages = fragments(again.supportFragmentManager).filterIsInstance<UserFansFragment>()
            .filter { it.arguments?.getString(UserFansInfoActivity.PAGE_NAME) == FANS_PAGE }
        // After recreation there is exactly one fan page, and it has one row: the kept result and
        // the new fetch do not add up.
        assertEquals(listOf(1), fanPages.map { (it.view as RecyclerView).adapter!!.itemCount })
    }

    @Test
    fun aProfileBackgroundTakesItsHeightFromTheImageAspectRatio() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val bg = SimpleDraweeView(activity)
        // no height until the image is in
        activity.setContentView(FrameLayout(activity).apply { addView(bg, 300, 0) })
        // Idling lays the view out at 300x0 before any URI is set.
        shadowOf(activity.mainLooper).idle()
        FrescoHelper.setUriForAutoHeight(bg, "file:///bg.png")
        // the host never shows the view's drawable, so Fresco loads nothing: its answer is handed in
        @Suppress("UNCHECKED_CAST")
        val listener = AbstractDraweeController::class.java.getDeclaredMethod("getControllerListener")
            .apply { isAccessible = true }.invoke(bg.controller) as ControllerListener<ImageInfo>
        listener.onFinalImageSet("bg", object : ImageInfo {
            override fun getWidth() = 800
            override fun getHeight() = 600
            override fun getQualityInfo() = ImmutableQualityInfo.FULL_QUALITY
            override fun getExtras() = emptyMap<String, Any>()
        }, null)
        // An 800x600 image at width 300 gives a height of 300 * 600 / 800 = 225.
        assertEquals(225, bg.layoutParams.height)
    }
}
