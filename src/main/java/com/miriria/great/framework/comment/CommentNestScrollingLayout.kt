/*
 * Slides a panel vertically through its translationY, from 0 when shown to mHeight when hidden,
 * and snaps it to one end with an ObjectAnimator. Drags that start outside the list and the
 * placeholder are intercepted here and fed into onNestedPreScroll. Drags inside the RecyclerView
 * reach the same method as nested scrolls, so both paths share one translation rule. Releasing a
 * drag snaps by the halfway point, a fling snaps by its direction, and a click on the placeholder
 * hides the panel. While a slide runs, isAnimating makes the layout swallow every touch.
 */
package com.miriria.great.framework.comment

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.LinearLayout
import androidx.core.util.Pools
import androidx.core.view.NestedScrollingChild
import androidx.core.view.NestedScrollingParent3
import androidx.core.view.ViewCompat
import androidx.core.view.animation.PathInterpolatorCompat
import androidx.recyclerview.widget.RecyclerView
import com.miriria.great.R
import kotlin.math.abs

class CommentNestScrollingLayout @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0) : LinearLayout(context, attributeSet, defStyle), NestedScrollingParent3 {

    private val mInAnimInterpolator by lazy { PathInterpolatorCompat.create(0.42f, 0f, 0.58f, 1f) }
    private val mOutAnimInterpolator by lazy { PathInterpolatorCompat.create(0.42f, 0f, 0.58f, 1f) }
    private var mDuration = 150L

    /**
     * Resolved on first use, normally the first onMeasure, which is also when the click-to-hide
     * listener gets attached.
     */
    private val mPlaceholder by lazy {
        return@lazy findViewById<View>(R.id.comment_out_view).apply {
            setOnClickListener { hide() }
        }
    }
    private val mRecyclerView by lazy { findViewById<RecyclerView>(R.id.comment_recycler_view) }
    /**
     * Kept so that a new slide can cancel the one still running.
     */
    private var tranAnimator: ObjectAnimator? = null

    /**
     * True from animation start until end or cancel; it blocks new slides and makes both touch
     * methods consume every event.
     */
    private var isAnimating = false
    /**
     * The offset a hidden panel rests at, recomputed on each measure.
     */
    private var mHeight = 0f
    private var mWidth = 0f
    private var mDeltaY = 0f
    private var mTouchSlop = ViewConfiguration.get(context).scaledTouchSlop

    private var mDownX = 0f
    private var mDownY = 0f
    private var mLastX = 0f
    private var mLastY = 0f

    private var mScrolling = false
    /**
     * Set on ACTION_DOWN from screen hit tests; a gesture that starts in the list or the
     * placeholder is never intercepted here.
     */
    private var mTouchScrollingChild = false
    private var mTouchPlaceholderChild = false

    private var layoutStateListener: ILayoutStateListener? = null

    interface ILayoutStateListener {
        fun onExpanded()
        fun onCollapsed()
    }

    fun setLayoutStateListener(stateListener: ILayoutStateListener) {
        layoutStateListener = stateListener
    }

    /**
     * Judged by translation alone, without checking visibility.
     */
    fun isShowing(): Boolean {
        return translationY == 0f
    }

    fun show() {
        animateToVisible(true)
    }

    fun hide() {
        animateToVisible(false)
    }

    private fun animateToVisible(visible: Boolean) {
        // A request that arrives mid-slide is dropped, not queued.
        if (isAnimating) return
        val translationY = if (visible) 0f else mHeight
        // Already at the target offset: only visibility is corrected, and a zero-distance
        // animation still runs below, so the listener reports the state.
        if (translationY == this.translationY) {
            if (visible && visibility == View.VISIBLE) return
            if (visible.not() && visibility == View.GONE) return
            visibility = if (visible) View.VISIBLE else View.GONE
        }

        if (tranAnimator?.isRunning == true) tranAnimator?.cancel()

        tranAnimator = ObjectAnimator.ofFloat(this, View.TRANSLATION_Y, this.translationY, translationY).apply {
            duration = mDuration
            interpolator = if (visible) mInAnimInterpolator else mOutAnimInterpolator
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) { }

                // Passed on once; the default would call the one-argument end as well.
                override fun onAnimationEnd(animation: Animator, isReverse: Boolean) {
                    onAnimationEnd(animation)
                }

                // Visibility changes only here, so a hiding panel stays visible while it slides
                // out.
                override fun onAnimationEnd(animation: Animator) {
                    isAnimating = false
                    visibility = if (visible) View.VISIBLE else View.GONE
                    if (visible) {
                        layoutStateListener?.onExpanded()
                    } else {
                        layoutStateListener?.onCollapsed()
                    }
                }

                override fun onAnimationCancel(animation: Animator) {
                    isAnimating = false
                }

                override fun onAnimationStart(animation: Animator) {
                    isAnimating = true
                }
            })
        }
        tranAnimator?.start()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Example: a measured height of 1200 px with a 400 px placeholder gives mHeight 800.
        mHeight = measuredHeight.toFloat() - mPlaceholder.measuredHeight
        mWidth = measuredWidth.toFloat()
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // During a slide, touches are taken from the children and dropped in onTouchEvent.
        if (isAnimating) return true
        if (visibility != View.VISIBLE) return super.onInterceptTouchEvent(ev)
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                reset()
                mTouchPlaceholderChild = isInPlaceholderChild(ev)
                mTouchScrollingChild = isInScrollingChild(ev)
                mDownX = ev.rawX
                mDownY = ev.rawY
                mLastX = ev.rawX
                mLastY = ev.rawY
                // Not intercepted, so the placeholder receives the click that hides the panel.
                if (mTouchPlaceholderChild) return false
            }
            MotionEvent.ACTION_MOVE -> {
                // The list moves the panel through nested scrolling instead.
                if (mTouchPlaceholderChild || mTouchScrollingChild) return false
                val moveX = ev.rawX - mDownX
                val moveY = ev.rawY - mDownY
                // Movement past slop on either axis is intercepted, but only the vertical delta
                // later moves the panel.
                if (abs(moveX) > mTouchSlop || abs(moveY) > mTouchSlop)
                    return true
            }
            MotionEvent.ACTION_CANCEL -> reset()
            MotionEvent.ACTION_UP -> reset()
        }
        return super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (isAnimating) return true
        when (ev.actionMasked) {
            MotionEvent.ACTION_UP -> {
                // Snaps to the nearer end, as a released nested scroll does.
                onStopNestedScroll(this, ViewCompat.TYPE_TOUCH)
                reset()
            }
            MotionEvent.ACTION_MOVE -> {
                // A positive dy means the finger moved up. The first move after interception is
                // measured from the down point, so the slop distance is applied at once.
                val dy = mLastY - ev.rawY
                mLastY = ev.rawY
                // Reuses the nested pre-scroll rule with this layout as the target, so the
                // list-offset check there does not apply; the consumed array is discarded.
                if (!mTouchScrollingChild && !mTouchPlaceholderChild) {
                    onNestedPreScroll(this, 0, dy.toInt(), intArrayOf(0, 0), ViewCompat.TYPE_TOUCH)
                }
            }
            MotionEvent.ACTION_CANCEL -> {
                onStopNestedScroll(this, ViewCompat.TYPE_TOUCH)
                reset()
            }
        }
        return true
    }

    private fun calculateViewArea(view: View): RectF {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        // The caller must release the rect back to the pool, as isInView does.
        val rectF = sRectPools.acquire() ?: RectF()
        rectF.set(location[0].toFloat(), location[1].toFloat(), (location[0] + view.width).toFloat(), (location[1] + view.height).toFloat())
        return rectF
    }

    private fun isInPlaceholderChild(event: MotionEvent): Boolean {
        return isInView(mPlaceholder, event)
    }

    private fun isInScrollingChild(event: MotionEvent): Boolean {
        return isInView(mRecyclerView, event)
    }

    /**
     * Both sides use screen coordinates (rawX/rawY against getLocationOnScreen), so the test holds
     * at any translation.
     */
    private fun isInView(view: View, event: MotionEvent): Boolean {
        val rawX = event.rawX
        val rawY = event.rawY
        return calculateViewArea(view).run {
            val result = contains(rawX, rawY)
            sRectPools.release(this)
            return@run result
        }
    }

    private fun reset() {
        mScrolling = false
        mTouchScrollingChild = false
        mTouchPlaceholderChild = false
        mDeltaY = 0f
        mDownY = 0f
        mDownY = 0f
        mLastX = 0f
        mLastY = 0f
    }

    override fun onStartNestedScroll(child: View, target: View, axes: Int, type: Int): Boolean {
        (target is NestedScrollingChild) || return false

        // Only vertical scrolls from nested-scrolling children are followed.
        return (axes and ViewCompat.SCROLL_AXIS_VERTICAL) != 0
    }

    override fun onNestedScrollAccepted(child: View, target: View, axes: Int, type: Int) {
    }

    override fun onStopNestedScroll(target: View, type: Int) {
        when {
            // Halfway rule: with mHeight 800, an offset of 399 shows the panel (798 < 800) and an
            // offset of 400 hides it.
            translationY * 2 < mHeight -> animateToVisible(true)
            else -> animateToVisible(false)
        }
    }

    override fun onNestedScroll(target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int, type: Int) {

    }

    override fun onNestedScroll(target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int, type: Int, consumed: IntArray) {
    }

    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
        // When the panel is fully shown and the drag is upward, the list scrolls instead.
        if (translationY <= 0 && dy >= 0) return
        // A list scrolled away from its top takes the downward drag first, so the panel follows
        // only once the list is back at offset 0.
        if (translationY == 0f && target is RecyclerView && target.computeVerticalScrollOffset() > 0) return
        // Example: at offset 100, dy -30 gives 130 and consumes -30, and dy 40 gives 60. A dy of
        // 150 exceeds the offset, so 100 is consumed and the panel stops at 0.
        val newTranslationY = if (translationY > dy) {
            consumed[1] += dy
            translationY - dy
        } else {
            consumed[1] += translationY.toInt()
            0f
        }
        // Keeps the panel from moving above its shown position.
        translationY = if (newTranslationY < 0f) {
            0f
        } else {
            newTranslationY
        }
    }

    override fun onNestedPreFling(target: View, velocityX: Float, velocityY: Float): Boolean {
        // Only a RecyclerView at offset 0 takes the fling; the Float fallback never equals the Int 0
        val scrollY: Number = if (target is RecyclerView) target.computeVerticalScrollOffset() else 0f
        scrollY == 0 || return false
        // An upward fling on the fully shown panel is left to the list, which scrolls with it.
        if (velocityY > 0 && translationY == 0f) return false
        // A positive (upward) velocity shows the panel and any other hides it; returning true
        // stops the list from flinging as well.
        animateToVisible(velocityY > 0)
        return true
    }

    companion object {
        /**
         * Holds up to 12 released rects, shared by every instance; the pool is synchronized, so it
         * can be used from more than one thread.
         */
        val sRectPools = Pools.SynchronizedPool<RectF>(12)
    }
}
