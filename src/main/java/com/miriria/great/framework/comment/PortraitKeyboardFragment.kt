/*
 * Hosts a transparent page over the activity that stands in for the keyboard area: while the
 * keyboard is open, a placeholder panel takes the keyboard's height and props up the controls
 * around it. createFragment attaches one instance per activity. onViewCreated builds the control
 * input bar and a KeyboardFakePopupWindow whose callbacks show or collapse the page. show()
 * focuses the control edit text and opens the input method. hide() only closes it, and the
 * detector's onClosed then collapses the page and releases itself.
 */
package com.miriria.great.framework.comment

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.FragmentActivity
import com.miriria.base.support.AppContextManager
import com.miriria.great.R
import com.miriria.great.framework.CommonPageFragment

/**
 *
 * 竖屏省内键盘Fragment
 *
 * 在页面中开启键盘，但键盘页是透明的
 *
 * 实现机制，在键盘界面这里，通过封装的键盘状态监听 [KeyboardFakePopupWindow] 来获取到键盘状态，
 * 然后将键盘上拉情况作为 placePanel 的高度，最终占位撑起下面的控制面板，实现对键盘的替代
 *
 */
class PortraitKeyboardFragment:CommonPageFragment() {

    companion object{
        private const val fragmentTag = "portrait_key_board_fragment"

        /**
         * Returns the fragment registered under the tag; otherwise adds a match-parent container
         * with that id to the content view if it is missing, then adds a new fragment into it.
         */
        fun createFragment(activity: FragmentActivity): PortraitKeyboardFragment {
            // Reuses the fragment found by tag, which the add below gives it.
            val instance = activity.supportFragmentManager.findFragmentByTag(fragmentTag) as? PortraitKeyboardFragment
            if (instance != null) return instance
            activity.window.decorView.findViewById<ViewGroup>(android.R.id.content).let {
                if (it.findViewById<FrameLayout>(R.id.feed_keyboard_fragment) == null) {
                    val targetView = FrameLayout(activity)
                    targetView.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    targetView.id = R.id.feed_keyboard_fragment
                    it.addView(targetView)
                }
            }
            val fragment = PortraitKeyboardFragment()
            // The transaction is not run at once, so the returned fragment has no view or detector
            // until it is.
            activity.supportFragmentManager.beginTransaction().add(R.id.feed_keyboard_fragment, fragment, fragmentTag).commitAllowingStateLoss()
            return fragment
        }
    }

    internal var keyboardFakePopupWindow: KeyboardFakePopupWindow?=null

    //放置面板
    internal var placePanel: LinearLayoutCompat?=null

    //评论框包装
    private var insideCommentInputBarWrapper:CommentInputBarWrapper = CommentInputBarWrapper()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.comment_edit_text_view_layout,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The control bar is created only if the layout contains input_bar_layout.
        view.findViewById<ViewGroup>(R.id.input_bar_layout)?.let {
            //初始化评论输入框
            insideCommentInputBarWrapper.controlInputBar = ControllCommentInputBar(it)
        }
        //具备占位功能的视图
        placePanel = view.findViewById(R.id.place_panel)

        // The fragment is the lifecycle owner, so layouts are ignored while it is below STARTED.
        keyboardFakePopupWindow = KeyboardFakePopupWindow(requireContext(),view,this).apply {
            setKeyboardStateListener(object: KeyboardFakePopupWindow.OnKeyboardStateListener{
                override fun onOpened(keyboardHeight: Int) {
                    view.visibility = View.VISIBLE
                    val params = placePanel?.layoutParams
                    // Example: an 800 px keyboard sets the panel to 800 px; the params are
                    // reapplied only when the height differs, which avoids a needless relayout.
                    if (params?.height != keyboardHeight) {
                        params?.height = keyboardHeight
                        placePanel?.layoutParams = params
                    }
                    view.setBackgroundColor(Color.parseColor("#22000000"))
                }

                // Clears the tint, collapses the panel, hides the page and releases the detector,
                // which stays detached until show() attaches it again.
                override fun onClosed() {
                    view.setBackgroundColor(Color.parseColor("#00000000"))
                    val params = placePanel?.layoutParams
                    if (params?.height != 0) {
                        params?.height = 0
                        placePanel?.layoutParams = params
                    }
                    view.visibility = View.GONE
                    keyboardFakePopupWindow?.release()
                }
            })
        }
        keyboardFakePopupWindow?.show()
    }

    /**
     * 设置伪评论输入框并获取内层评论输入框包裹器
     *
     * @param inputBar 伪评论输入框
     * @return
     */
    fun setFakeCommentInputBar(inputBar: AbsCommentInputBar):CommentInputBarWrapper{
        insideCommentInputBarWrapper.fakeInputBar = inputBar
        return insideCommentInputBarWrapper
    }

    private fun getEditText():EditText? {
        return insideCommentInputBarWrapper.getControlEditText()
    }

    /**
     * 打开键盘
     *
     */
    private fun openKeyboard(view: View) {
        //显示输入法
        val imm = AppContextManager.applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * 关闭键盘
     *
     */
    private fun closeKeyboard(view: View) {
        val imm = AppContextManager.applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(view.getWindowToken(), 0)
    }

    /**
     * 请求编辑框获取焦点
     *
     */
    private fun requestEditTextFocus() {
        getEditText()?.apply {
            isFocusable = true
            isFocusableInTouchMode = true
            requestFocus()
        }
    }

    /**
     * 展示键盘
     *
     * 展示过程中，会自动弹出输入法，并弹出键盘
     */
    fun show() {
        // The edit text is focused before showSoftInput, which acts on the focused view; the
        // detector is then attached to catch the opening.
        view?.apply {
            visibility = View.VISIBLE
        }
        requestEditTextFocus()
        getEditText()?.apply {
            openKeyboard(this)
        }
        // Attaches the detector again after a close; an attached one stays registered once.
        keyboardFakePopupWindow?.show()
    }

    /**
     * The detector and its popup go with the view, also while the keyboard is open and when the
     * activity is finishing.
     */
    override fun onDestroyView() {
        // release() dismisses only for a non-finishing Activity, so dismiss() follows to remove
        // the popup in every case.
        keyboardFakePopupWindow?.release()
        keyboardFakePopupWindow?.dismiss()
        super.onDestroyView()
    }

    /**
     * 关闭键盘
     *
     */
    fun hide() {
        // Only closes the input method; the page is hidden later by the detector's onClosed once
        // the visible frame grows back.
        getEditText()?.apply {
            closeKeyboard(this)
        }
    }

}
