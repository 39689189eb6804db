/*
 * Wraps a ViewPager2 in a FrameLayout and shares out touch gestures between nested pagers. On
 * attach, each wrapper registers with the nearest enclosing wrapper and unregisters on detach,
 * which builds a tree of child wrappers. On a down event a wrapper records where and when the
 * gesture started. On each move it decides whether ancestors may intercept, first by whether it
 * can scroll itself and then by asking a child that saw the same gesture begin. The other members
 * pass settings on to the inner pager and its RecyclerView.
 */
package com.miriria.uikit

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import androidx.core.view.get
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.sign

class ViewPager2Wrapper @JvmOverloads constructor(
    context: Context,
    attributes: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attributes, defStyle){

    val TAG = "ViewPager2Wrapper"
    var logName: String? = null
    private var pager: ViewPager2? = null
    /**
     * Wrappers nested inside this one, kept current by their own attach and detach calls and
     * changed only through the synchronized add and remove.
     */
    private val childs = mutableListOf<ViewPager2Wrapper>()
    private var touchSlop: Int = 0
    private var initialX: Float = 0.0f
    private var initialY: Float = 0.0f
    // The gesture that the start point belongs to
    private var initialDownTime = 0L

    init {
        pager = ViewPager2(context)
        addView(pager)
        // The distance in pixels a finger must move before a drag is recognized, used as the
        // minimum in the move test.
        touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    }

    /**
     * Non-null from init onward, because the pager is assigned there and never cleared.
     */
    val viewPager2: ViewPager2
        get() = pager!!

    override fun setOverScrollMode(overScrollMode: Int) {
        // ViewPager2 hosts its pages in an internal RecyclerView as its first child, so
        // over-scroll is applied there and the wrapper's own mode is left unchanged.
        val recyclerView = pager?.getChildAt(0) as? RecyclerView
        recyclerView?.overScrollMode = overScrollMode
    }

    @Synchronized
    fun addChild(child: ViewPager2Wrapper) {
        childs.add(child)
    }

    @Synchronized
    fun removeChild(child: ViewPager2Wrapper) {
        childs.remove(child)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        log(if (getParentViewPager() == null) "is null" else "not null")
        // Registration lets the parent pass move events on to this pager when the parent itself
        // cannot scroll.
        getParentViewPager()?.addChild(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        getParentViewPager()?.removeChild(this)
    }

    fun setOffScreenPageLimit(limit: Int) {
        pager?.offscreenPageLimit = limit
    }

    var adapter: RecyclerView.Adapter<*>?
        get() = pager?.adapter
        set(adapter) {
            pager?.adapter = adapter
        }

    fun setUserInputEnabled(enabled: Boolean) {
        pager?.isUserInputEnabled = enabled
    }


    override fun setLayoutDirection(layoutDirection: Int) {
        super.setLayoutDirection(layoutDirection)
        pager?.layoutDirection = layoutDirection
    }

    fun setCurrentItem(index: Int, smoothScroll: Boolean = true) {
        pager?.setCurrentItem(index, smoothScroll)
    }

    fun getOrientation(): Int = viewPager2.orientation

    fun getViewHolderByAdapterPosition(position: Int) = recyclerView.findViewHolderForAdapterPosition(position)

    val recyclerView
        get() = pager?.get(0) as RecyclerView

    // Nearest enclosing ViewPager2Wrapper in the view hierarchy, if any
    private fun getParentViewPager(): ViewPager2Wrapper? {
        var parent = this.parent as? View
        while (parent != null && parent !is ViewPager2Wrapper) {
            parent = parent.parent as? View
        }
        return parent as? ViewPager2Wrapper
    }

    private fun canChildScroll(orientation: Int, delta: Float): Boolean {
        // The sign is negated because a finger moving right (positive delta) reveals content on
        // the left. For example, dx=30 checks scrolling in direction -1.
        val direction = -sign(delta).toInt()
        return when (orientation) {
            ViewPager2.ORIENTATION_HORIZONTAL -> viewPager2.canScrollHorizontally(direction)
            ViewPager2.ORIENTATION_VERTICAL -> viewPager2.canScrollVertically(direction)
            else -> throw IllegalArgumentException()
        }
    }


    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        // The handler's result only drives the disallow requests and the forwarding to children,
        // while interception itself is left to FrameLayout.
        handleInterceptTouchEvent(e)
        return super.onInterceptTouchEvent(e)
    }

    // Keeps the parent from intercepting while this pager (or a nested child pager) can scroll in the drag direction
    private fun handleInterceptTouchEvent(e: MotionEvent): Boolean {
        var interceptHandle = false
        if (e.action == MotionEvent.ACTION_DOWN) {
            log("action_down")
            // Screen coordinates, so a nested pager measures a forwarded event in the same frame.
            initialX = e.rawX
            initialY = e.rawY
            initialDownTime = e.downTime
            // Claims the gesture at once so that no ancestor can take it before the drag direction
            // is known.
            parent.requestDisallowInterceptTouchEvent(true)
            return true
        } else if (e.action == MotionEvent.ACTION_MOVE) {
            log("action_move")
            val dx = e.rawX - initialX
            val dy = e.rawY - initialY
            val absDx = Math.abs(dx)
            val absDy = Math.abs(dy)
            // A drag counts only when it passes touch slop and one axis is more than twice the
            // other. With slop 16, dx=40 and dy=15 is horizontal, but dx=40 and dy=25 is neither.
            val isHorizontalDrag = absDx > touchSlop && absDx > absDy * 2
            val isVerticalDrag = absDy > touchSlop && absDy > absDx * 2
            if (!isHorizontalDrag && !isVerticalDrag) {
                // Small or diagonal motion lets ancestors intercept again.
                parent.requestDisallowInterceptTouchEvent(false)
                interceptHandle = false
            } else if ((!isHorizontalDrag || !canChildScroll(ViewPager2.ORIENTATION_HORIZONTAL, dx)) && (!isVerticalDrag || !canChildScroll(ViewPager2.ORIENTATION_VERTICAL, dy))) {
                // Only a nested pager that saw this gesture start, being under the finger, judges it.
                for (it in childs) {
                    // A child returning true has taken the gesture, and returning here keeps this
                    // pager from releasing its parent.
                    if(it.initialDownTime == e.downTime && it.handleInterceptTouchEvent(e)) {
                        interceptHandle = true
                        return interceptHandle
                    }
                }
                // Neither this pager nor a matching child can scroll in the drag direction, so
                // ancestors may take over.
                parent.requestDisallowInterceptTouchEvent(false)
            } else {
                // This pager can scroll in the drag direction, so it keeps the gesture from
                // ancestors.
                parent.requestDisallowInterceptTouchEvent(true)
                interceptHandle = true
            }
        } else if (e.action == MotionEvent.ACTION_CANCEL || e.action == MotionEvent.ACTION_UP) {
            log("action_up")
            // The gesture has ended, so ancestors get normal interception back for the next one.
            parent.requestDisallowInterceptTouchEvent(false)
            return false
        }
        return interceptHandle
    }

    private fun log(msg: String) {
        // logName tells wrappers apart when several nested ones log under the same tag.
        Log.d(TAG, "{$logName}: $msg}")
    }
}
