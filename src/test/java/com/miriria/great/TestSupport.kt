package com.miriria.great

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.BackendServer
import com.miriria.base.support.AppContextManager
import com.miriria.base.support.model.User
import com.miriria.great.data.NetworkCenter
import com.miriria.great.publish.PublishVideoData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/**
 * One backend stand-in for the whole run; the app reaches it through its own base-URL setting,
 * which ServiceCreator reads once per process.
 */
fun useBackend(): BackendServer = BackendServer.start().also {
    // This must run before the app builds its HTTP client. A later change would not reach a client
    // that already exists.
    AppContextManager.baseUrl = it.baseUrl()
}

/**
 * Runs the main looper, its clock going on with the real one, until [done] holds; network answers
 * arrive from other threads.
 */
fun waitUntil(what: String = "condition", timeoutMs: Long = 10000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        // idleFor moves the looper clock on by 20 ms, so delayed posts fire as real time passes.
        // The sleep below gives other threads time to post their answers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (done()) return
        // The condition is checked before the deadline, so one that turns true on the last pass
        // still passes. fail throws, which ends the loop.
        if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
        Thread.sleep(20)
    }
}

/** The launcher activity that the manifest names, started as the system would. */
fun launchApp(): ActivityController<Activity> {
    val context = RuntimeEnvironment.getApplication()
    // Throws here if the manifest names no launcher activity.
    val intent: Intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
    @Suppress("UNCHECKED_CAST")
    val clazz = Class.forName(intent.component!!.className) as Class<Activity>
    return Robolectric.buildActivity(clazz, intent).setup()
}

/** Texts of the shown text views below [view]. */
fun shownTexts(view: View): List<String> = when {
    // A hidden view drops its whole subtree, so texts under a GONE parent never appear. Buttons
    // and EditTexts are TextViews and are included.
    !view.isShown -> emptyList()
    view is TextView -> listOf(view.text.toString())
    view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
    else -> emptyList()
}

/**
 * Runs an app call off the main thread and waits for it; Retrofit hands its answers to the main
 * looper, which the test thread itself runs.
 */
@OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
fun <T> await(call: suspend () -> T): T {
    var result: Result<T>? = null
    // Any exception from the call is caught on the IO thread and rethrown on the test thread by
    // getOrThrow. The main looper must keep being run by waitUntil, or answers handed to it never
    // arrive.
    GlobalScope.launch(Dispatchers.IO) { result = runCatching { call() } }
    waitUntil("the backend's answer") { result != null }
    return result!!.getOrThrow()
}

/** A new user on the backend, logged in as LoginActivity stores it. App statics outlive a test. */
fun loginNewUser(prefix: String = "user"): User {
    useBackend()
    // The nanoTime suffix keeps account names unique across tests that share one backend for the
    // whole run.
    val account = await { NetworkCenter.registerUser(prefix + System.nanoTime(), "secret1") }
    AppContextManager.userToken = account.token
    val user = await { NetworkCenter.getUserInfo(account.uid, account.token) }.user!!
    AppContextManager.loginUserInfo = user
    // isLogin is set last, after the token and user info it depends on are in place.
    AppContextManager.isLogin = true
    return user
}

/** Logged out, as MyProfileFragment's logout leaves the app. */
fun logout() {
    AppContextManager.isLogin = false
    AppContextManager.loginUserInfo = null
    AppContextManager.userToken = ""
}

/** A 1x1 PNG file's bytes. */
val PNG: ByteArray = java.util.Base64.getDecoder().decode(
    "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="
)

/** Publishes a small image as the logged-in user through the app's own call. */
fun publishImage(title: String) {
    val text = MediaType.parse("text/plain")
    val file = RequestBody.create(MediaType.parse("image/png"), PNG)
    val data = PublishVideoData(
        RequestBody.create(text, title), RequestBody.create(text, AppContextManager.userToken),
        MultipartBody.Part.createFormData("data", "pic.png", file)
    )
    // check throws if the server answers with any code other than 0.
    check(await { NetworkCenter.publishVideo(data) }.code == 0)
}
