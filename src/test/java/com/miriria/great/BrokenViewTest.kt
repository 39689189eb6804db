/*
 * Drives BrokenView over the main activity's root container and watches it only by drawing.
 * pieceCentresY records where each piece bitmap's centre lands, so two draws taken at different
 * times show whether the pieces fell. startedApp must run first in each test: after layout it
 * pauses the Choreographer, so animation frames advance only when idle moves the main looper
 * clock. The tests check when the target is hidden and shown again, how often the callback hears
 * of it, and that reset or an unlaid view keep the end from ever being reported.
 */
package com.miriria.great

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.os.Looper
import android.view.View
import com.miriria.uikit.broke.BrokenCallback
import com.miriria.uikit.broke.BrokenView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

/** The README's BrokenView example on the app's own main activity. */
@RunWith(RobolectricTestRunner::class)
class BrokenViewTest {

    /**
     * Advances the paused main looper's clock by ms and runs everything that falls due in that
     * span, animation frames included once the Choreographer is paused.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Where the centres of the pieces are drawn now (the rotation keeps a piece's centre). */
    private fun pieceCentresY(broken: BrokenView): List<Float> {
        val ys = mutableListOf<Float>()
        // A 1x1 canvas is enough because no pixels are kept; only the matrix handed to each
        // drawBitmap(bitmap, matrix, paint) call is read.
        broken.draw(object : Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)) {
            override fun drawBitmap(bitmap: Bitmap, matrix: Matrix, paint: Paint?) {
                // The piece's own centre, e.g. (20, 15) for a 40x30 bitmap, is mapped through that
                // piece's matrix to its place on screen, and only the y is kept.
                val p = floatArrayOf(bitmap.width / 2f, bitmap.height / 2f)
                matrix.mapPoints(p)
                ys += p[1]
            }
        })
        return ys
    }

    private fun startedApp(): Pair<android.app.Activity, View> {
        useBackend()
        val activity = launchApp().get()
        val target = activity.findViewById<View>(R.id.root_container)
        waitUntil("the main page laid out") { target.height > 0 }
        // frames come as the clock goes on, not all at once
        ShadowChoreographer.setPaused(true)
        return activity to target
    }

    @Test
    fun piecesFallWhileTheViewIsHiddenThenEndIsToldOnceAndTheViewShown() {
        val (activity, target) = startedApp()
        val ends = mutableListOf<View>()
        val broken = BrokenView.add2Window(activity).apply {
            setCallback(object : BrokenCallback() {
                override fun onFallingEnd(view: View) { ends += view }
            })
            fall(target)
        }
        // At 100 ms the fall has started, so the target is already INVISIBLE and the pieces are
        // drawn in its place.
        idle(100)
        assertEquals(View.INVISIBLE, target.visibility)
        val early = pieceCentresY(broken)
        idle(1500)
        val later = pieceCentresY(broken)
        // Twelve pieces are drawn, and 1500 ms later each one, compared pairwise in draw order,
        // sits more than 10 px lower, while no end has been reported yet.
        assertEquals(12, early.size)
        assertTrue("$early -> $later", later.zip(early).all { (l, e) -> l - e > 10 })
        assertEquals(listOf<View>(), ends)

        // the pieces leave before the animation ends; the view stays hidden until then
        while (pieceCentresY(broken).isNotEmpty()) idle(16)
        // Once no piece is drawn any more, the end has been reported exactly once, with the
        // target, and the target still stays INVISIBLE.
        assertEquals(listOf(target), ends)
        assertEquals(View.INVISIBLE, target.visibility)
        idle(1000)
        assertEquals(listOf(target), ends)
        // Another second later the target is VISIBLE again, and the end has still been reported
        // only once.
        assertEquals(View.VISIBLE, target.visibility)
        // Calling add2Window again on the same activity returns the instance that was already
        // added.
        assertTrue(BrokenView.add2Window(activity) === broken)
    }

    @Test
    fun resetMidFallShowsTheViewWithoutEndAndAnUnlaidViewDoesNotFall() {
        val (activity, target) = startedApp()
        val told = mutableListOf<String>()
        val broken = BrokenView.add2Window(activity).apply {
            setCallback(object : BrokenCallback() {
                override fun onStart(view: View) { told += "start" }
                override fun onFallingEnd(view: View) { told += "end" }
            })
        }
        // A fresh View that was never laid out has no size, and falling on it reports nothing, not
        // even onStart.
        broken.fall(View(activity))
        assertEquals(listOf<String>(), told)

        broken.fall(target)
        idle(100)
        assertEquals(View.INVISIBLE, target.visibility)
        // reset during the fall brings the target back to VISIBLE; the told list then holds
        // onStart but never onFallingEnd.
        broken.reset()
        idle(3000)
        assertEquals(View.VISIBLE, target.visibility)
        assertEquals(listOf("start"), told)
    }
}
