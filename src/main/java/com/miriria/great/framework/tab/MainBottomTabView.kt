/*
 * Builds the bottom bar from five equal-width tabs: four text tabs and an icon tab in the middle.
 * Touches on the text tabs go through a gesture detector, which writes the tapped page into the
 * activity-scoped MainBottomTabVM as a single tap, double tap or long press. The icon tab uses a
 * plain click and writes PAGE_PUBLISH. The bar does not switch pages itself; it only observes
 * onTurnPageEvent. When that event changes, it whitens the matching text tab and dims the others.
 */
package com.miriria.great.framework.tab

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.core.view.GestureDetectorCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.miriria.great.R
import com.miriria.great.framework.page.MainPageNameEnum
import com.miriria.great.framework.state.MainBottomTabVM

import java.util.concurrent.ConcurrentHashMap

class MainBottomTabView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(
    context,
    attributeSet,
    defStyle
) {
    private lateinit var rootLayout: FrameLayout
    private lateinit var bottomTabLinearContainer: LinearLayout


    private lateinit var bottomTabVM: MainBottomTabVM

    private lateinit var homePageBtn: TextTab
    private lateinit var friendsPageBtn: TextTab
    private lateinit var msgPageBtn: TextTab
    private lateinit var mePageBtn: TextTab
    private lateinit var publishTab: IconTab

    /**
     * Holds only the four text tabs, so refreshButtonState never recolors the publish icon.
     */
    private val textTabMap: ConcurrentHashMap<MainPageNameEnum, TextTab> = ConcurrentHashMap()

    init {
        rootLayout = LayoutInflater.from(context)
            .inflate(R.layout.app_bottom_tab_view_layer, this) as FrameLayout


        bottomTabLinearContainer = rootLayout.findViewById(R.id.bottomTabLinearContainer)

        // Requires the view to be inflated with a FragmentActivity context, otherwise the cast
        // throws; the view model is therefore shared with everything else scoped to that activity.
        bottomTabVM = ViewModelProvider(context as FragmentActivity)[MainBottomTabVM::class.java]


        // 首页
        homePageBtn = TextTab(context).apply {
            setText("首页")
            // Zero width with weight 1 on all five tabs splits the bar's width equally, one fifth
            // each.
            layoutParams =
                LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
            wrapGestureDetector(this, MainPageNameEnum.PAGE_FEED)
        }
        bottomTabLinearContainer.addView(homePageBtn)
        textTabMap[MainPageNameEnum.PAGE_FEED] = homePageBtn


        // 朋友
        friendsPageBtn = TextTab(context).apply {
            setText("朋友")
            layoutParams =
                LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
            wrapGestureDetector(this, MainPageNameEnum.PAGE_FAMILIAR)
        }
        bottomTabLinearContainer.addView(friendsPageBtn)
        textTabMap[MainPageNameEnum.PAGE_FAMILIAR] = friendsPageBtn


        // 发布
        publishTab = IconTab(context).apply {
            val drawAdd =
                context.resources.getDrawable(R.drawable.homepage_common_ic_hollow_white_mode)
            setIcon(drawAdd)

            layoutParams =
                LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)

            // Unlike setAimPage, this sends PAGE_PUBLISH without comparing it to the current page.
            setOnClickListener {
                bottomTabVM.onBottomTabClickEvent.value = MainPageNameEnum.PAGE_PUBLISH
            }


        }

        bottomTabLinearContainer.addView(publishTab)

        // 消息
        msgPageBtn = TextTab(context).apply {
            setText("消息")
            layoutParams =
                LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
            wrapGestureDetector(this, MainPageNameEnum.PAGE_MESSAGE)
        }
        bottomTabLinearContainer.addView(msgPageBtn)
        textTabMap[MainPageNameEnum.PAGE_MESSAGE] = msgPageBtn


        // 我的
        mePageBtn = TextTab(context).apply {
            setText("我")
            layoutParams =
                LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
            wrapGestureDetector(this, MainPageNameEnum.PAGE_MY)
        }
        bottomTabLinearContainer.addView(mePageBtn)
        textTabMap[MainPageNameEnum.PAGE_MY] = mePageBtn

        // 首次进入 刷新按钮颜色
        bottomTabVM.onTurnPageEvent.value?.let { refreshButtonState(it) }


    }

    // One observer, so attaching again doesn't add another.
    private val turnPageObserver = Observer<MainPageNameEnum> {
        // Publish is not a tab page, so the previous tab stays highlighted.
        if (it == MainPageNameEnum.PAGE_PUBLISH) {
            return@Observer
        }
        refreshButtonState(it)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registering here rather than in init is needed because turnPageObserver is declared
        // after the init block, and property initializers run in declaration order.
        bottomTabVM.onTurnPageEvent.observe(context as FragmentActivity, turnPageObserver)


    }


    private fun refreshButtonState(nameEnum: MainPageNameEnum) {
        // The alpha byte 0x66 is 102 of 255, about 40% opacity.
        val dimmedWhite = Color.parseColor("#66FFFFFF")

        // Dims every tab, then whitens one; a page with no text tab, for example PAGE_PUBLISH,
        // leaves all four dimmed.
        textTabMap.entries.forEach {
            it.value.tabTextView.setTextColor(dimmedWhite)
        }
        textTabMap[nameEnum]?.tabTextView?.setTextColor(Color.WHITE)
    }

    private fun setAimPage(pageName: MainPageNameEnum) {
        // A single tap on the page already shown sends nothing, e.g. tapping home while on
        // PAGE_FEED; a null current value always sends.
        if (bottomTabVM.onTurnPageEvent.value != pageName) {
            bottomTabVM.onBottomTabClickEvent.value = pageName

        }
    }

    private fun wrapGestureDetector(view: View, pageName: MainPageNameEnum) {
        val gestureDetector =
            GestureDetectorCompat(context, object : GestureDetector.SimpleOnGestureListener() {
                override fun onDoubleTap(e: MotionEvent): Boolean {
                    bottomTabVM.onBottomDoubleTabClickEvent.value = pageName
                    return true
                }

                // Fires only after the double-tap timeout passes with no second tap, so a double
                // tap never also counts as a single tap.
                override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                    setAimPage(pageName)
                    return true
                }

                override fun onLongPress(e: MotionEvent) {
                    bottomTabVM.onBottomLongPressEvent.value = pageName
                }
            })

        // Returning true consumes every event, including ACTION_DOWN, which the detector needs in
        // order to see the rest of the gesture; the view's own click handling never runs.
        view.setOnTouchListener { v, event ->
            gestureDetector.onTouchEvent(event)
            true
        }


    }
}
