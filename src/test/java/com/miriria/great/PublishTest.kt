/*
 * Tests the publish page under Robolectric, from the plus tab through to the server's lists. A tap
 * on the cover starts an ACTION_GET_CONTENT request, and pick answers it with a file written to
 * the cache dir. The tests then check the cover title's visibility, the publish button's enabled
 * state, the toasts and dialog, and what the backend lists afterwards. Tests that reach the server
 * first log in a fresh user through the shared helpers and wait on the main looper, because
 * answers arrive from other threads. Login state is static and outlives a test, so the refusal
 * test logs out when it ends.
 */
package com.miriria.great

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import com.miriria.base.support.AppContextManager
import com.miriria.great.data.NetworkCenter
import com.miriria.great.framework.tab.IconTab
import com.miriria.great.publish.PublishActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PublishTest {

    /**
     * Depth-first search that checks the view itself before its children, and the children in
     * index order; it returns the first match, or null when no view below is of that type.
     */
    private fun <T : View> find(view: View, type: Class<T>): T? = when {
        type.isInstance(view) -> type.cast(view)
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), type) }
        else -> null
    }

    /** Taps the cover and picks a file (a PNG unless given) through the picker stand-in. */
    private fun pick(page: PublishActivity, name: String = "cover.png", bytes: ByteArray = PNG) {
        page.findViewById<View>(R.id.video_cover).performClick()
        // nextStartedActivityForResult consumes the recorded start, so each pick reads the request
        // made by its own tap, and a tap that started nothing fails here.
        val pick = shadowOf(page).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        // The file name is kept as given, so its extension is what the page sees for this pick.
        val file = File(page.cacheDir, name).apply { writeBytes(bytes) }
        // Sends the file URI back as the picker's RESULT_OK answer to that same request.
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    /** As MainPageFragment opens it. */
    private fun publishPage() = Robolectric.buildActivity(
        PublishActivity::class.java, Intent(RuntimeEnvironment.getApplication(), PublishActivity::class.java)
    ).setup().get()

    @Test
    fun plusTabPublishesPickedFileWithTitle() {
        val me = loginNewUser("pub")
        val main = launchApp().get()
        // The tab texts appearing shows that the bottom bar is laid out; IconTab is looked up only
        // after that.
        waitUntil("the bottom tabs") { shownTexts(main.window.decorView).contains("消息") }
        find(main.window.decorView, IconTab::class.java)!!.performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(PublishActivity::class.java.name, intent.component!!.className)
        // The page is built from the intent main actually started, with whatever it carries.
        val page = Robolectric.buildActivity(PublishActivity::class.java, intent).setup().get()
        // The cover title stays hidden until a file is picked.
        assertEquals(View.GONE, page.findViewById<View>(R.id.cover_title).visibility)
        pick(page)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.cover_title).visibility)
        val cover = page.findViewById<ImageView>(R.id.video_cover)
        // The cover image is set asynchronously, so the test polls for it.
        waitUntil("the picked file as the cover") { cover.drawable is BitmapDrawable }
        // nanoTime makes the title unique, because the backend and the feed are shared by every
        // test in the run.
        val title = "published " + System.nanoTime()
        page.findViewById<EditText>(R.id.et_input_title).setText(title)
        page.findViewById<Button>(R.id.btn_publish).performClick()
        // A progress dialog shows as soon as publishing starts.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        waitUntil("the success toast") { ShadowToast.getTextOfLatestToast() == "发布成功！" }
        // Just after the toast, the dialog is gone but the page is still open; it finishes only on
        // the later wait.
        assertFalse(ShadowDialog.getLatestDialog().isShowing || page.isFinishing)
        waitUntil("the page closing a second later") { page.isFinishing }
        // The feed lists the newest post first, and this user owns exactly one video.
        assertEquals(title, await { NetworkCenter.feedList() }.greatList!!.first().getContent())
        assertEquals(title, await { NetworkCenter.myVideoList(me.uid) }.greatList!!.single().getContent())
    }

    @Test
    fun publishButtonNeedsFileAndNonEmptyTitle() {
        val page = publishPage()
        val button = page.findViewById<Button>(R.id.btn_publish)
        val input = page.findViewById<EditText>(R.id.et_input_title)
        // A title alone does not enable the button.
        input.setText("title only")
        assertFalse(button.isEnabled)
        pick(page)
        assertTrue(button.isEnabled)
        input.setText("")
        assertFalse(button.isEnabled)
        pick(page)
        assertFalse(button.isEnabled)
    }

    /**
     * Native graphics mode makes image decoding run as it does in the start run.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // as the README start runs the app
    fun gifSizeFilterRefusesTooSmallGifAndLetsPngThrough() {
        val page = publishPage()
        // These GIF bytes are picked under the name small.gif; the cover title staying hidden
        // shows that the pick was refused.
        val gif = java.util.Base64.getDecoder().decode("R0lGODlhAQABAIAAAP///wAAACH5BAEAAAAALAAAAAABAAEAAAICRAEAOw==")
        pick(page, "small.gif", gif)
        assertEquals(View.GONE, page.findViewById<View>(R.id.cover_title).visibility)
        // A PNG picked after the refusal is still accepted, so the refusal leaves the page usable.
        pick(page)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.cover_title).visibility)
    }

    @Test
    fun serverRefusalShowsItsMessage() {
        loginNewUser("refused")
        // The token is overwritten after login, so the app still counts as logged in while the
        // server rejects the call.
        AppContextManager.userToken = "no-such-token"
        val page = publishPage()
        pick(page)
        page.findViewById<EditText>(R.id.et_input_title).setText("refused")
        page.findViewById<Button>(R.id.btn_publish).performClick()
        // The server's message is shown as the toast text, and the page stays open.
        waitUntil("the refusal toast") { ShadowToast.getTextOfLatestToast() == "unknown token, please log in again" }
        assertFalse(page.isFinishing)
        // Resets the static login state so that later tests start logged out.
        logout()
    }
}
