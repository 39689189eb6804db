package com.miriria.great

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.BackendServer
import com.miriria.base.support.AppContextManager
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
    AppContextManager.baseUrl = it.baseUrl()
}

/**
 * Runs the main looper, its clock going on with the real one, until [done] holds; network answers
 * arrive from other threads.
 */
fun waitUntil(what: String = "condition", timeoutMs: Long = 10000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (done()) return
        if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
        Thread.sleep(20)
    }
}

/** The launcher activity that the manifest names, started as the system would. */
fun launchApp(): ActivityController<Activity> {
    val context = RuntimeEnvironment.getApplication()
    val intent: Intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
    @Suppress("UNCHECKED_CAST")
    val clazz = Class.forName(intent.component!!.className) as Class<Activity>
    return Robolectric.buildActivity(clazz, intent).setup()
}

/** Texts of the shown text views below [view]. */
fun shownTexts(view: View): List<String> = when {
    !view.isShown -> emptyList()
    view is TextView -> listOf(view.text.toString())
    view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
    else -> emptyList()
}
