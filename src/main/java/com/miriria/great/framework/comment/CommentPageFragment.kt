/*
 * Shows the comment list of the selected great in a sliding CommentNestScrollingLayout, attached
 * once per activity to a FrameLayout laid over android.R.id.content. The companion keeps the last
 * selected params in a static field, so show() can create the fragment later; after that, onSelect
 * passes params straight to the instance. Lists come from RequestNetViewModel.fetchCommentList
 * through the commentListResult observer, while commentAction callbacks post or delete single
 * comments, then adjust the count in GreatManager and the title. onSelect must run before the
 * first show(), or show() finds neither a fragment nor params and does nothing.
 */
package com.miriria.great.framework.comment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.miriria.great.R
import com.miriria.great.data.RequestNetViewModel
import com.miriria.great.framework.CommonPageFragment
import com.miriria.great.framework.GreatManager
import com.miriria.great.framework.comment.CommentNestScrollingLayout.ILayoutStateListener
import com.miriria.great.framework.login.LoginUtil
import com.miriria.great.framework.page.comment.CommentAdapter
import com.miriria.great.framework.page.comment.CommentAdapter.CommentViewHolder
import com.miriria.great.framework.page.comment.CommentAdapter.ICommentActionListener
import com.miriria.great.model.Comment

class CommentPageFragment: CommonPageFragment() {

    companion object {

        /**
         * Action codes passed to commentAction; 1 posts a comment and 2 deletes one.
         */
        const val WRITE_COMMENT = 1

        const val DELETE_COMMENT = 2

        /**
         * The one tag used by both lookups, so the activity holds at most one fragment added
         * through getFragment.
         */
        private const val fragmentTAG = "comment_page_fragment"

        // Params of the selected page, kept until the fragment is created
        private var pageParams: CommentPageParams? = null

        /**
         * If the fragment exists, it refetches and expands. Otherwise it is created from the
         * stored params, and if no params are stored nothing happens.
         */
        fun show(activity: FragmentActivity) {
            val fragment = tryGetFragment(activity)
            if (fragment != null) {
                fragment.show()
            }else {
                if (pageParams != null) {
                    getFragment(activity).onSelect(pageParams!!)
                }
            }
        }

        private fun tryGetFragment(activity: FragmentActivity): CommentPageFragment? {
            return activity.supportFragmentManager.findFragmentByTag(fragmentTAG) as CommentPageFragment?
        }

        /**
         * The container check means repeated calls add the FrameLayout only once, even after the
         * fragment was removed.
         */
        private fun getFragment(activity: FragmentActivity): CommentPageFragment {
            val fragment = activity.supportFragmentManager
                .findFragmentByTag(fragmentTAG) as CommentPageFragment?
            if (fragment != null) {
                return fragment
            }
            val container: ViewGroup = activity.window.decorView.findViewById(android.R.id.content)
            if (container.findViewById<FrameLayout>(R.id.comment_list_container) == null) {
                val child = FrameLayout(activity)
                val lp = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
                child.layoutParams = lp
                child.id = R.id.comment_list_container
                container.addView(child)
            }
            val commentPageFragment = CommentPageFragment()
            // The commit is asynchronous, so findFragmentByTag may miss the fragment right after
            // this; callers use the returned instance instead.
            activity.supportFragmentManager
                .beginTransaction()
                .add(R.id.comment_list_container, commentPageFragment, fragmentTAG)
                .commitAllowingStateLoss()
            return commentPageFragment
        }

        /**
         * The params are stored even when no fragment exists yet, so a later show() can create one
         * for them.
         */
        fun onSelect(activity: FragmentActivity, pageParams: CommentPageParams) {
            val fragment = tryGetFragment(activity)
            fragment?.onSelect(pageParams)
            CommentPageFragment.pageParams = pageParams
        }

        /**
         * Clearing the static params stops show() from creating a fragment, but an existing
         * fragment keeps its own pageParams and only loses its list.
         */
        fun onUnSelect(activity: FragmentActivity) {
            val fragment = tryGetFragment(activity)
            fragment?.onUnSelect()
            pageParams = null
        }
    }

    private lateinit var commentNestLayout: CommentNestScrollingLayout

    private lateinit var maskView: View

    lateinit var keyboardFragment: PortraitKeyboardFragment

    var commentInputBarWrapper: CommentInputBarWrapper? = null

    /**
     * Set by onSelect, possibly before the view exists; onViewCreated then uses it for the first
     * fetch.
     */
    var pageParams: CommentPageParams? = null

    var commentTitle: TextView? = null

    lateinit var netViewModel: RequestNetViewModel

    lateinit var recyclerView: RecyclerView

    var adapter: CommentAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.comment_page_fragment_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to this fragment, so results survive only as long as the fragment does.
        netViewModel = ViewModelProvider(this).get(RequestNetViewModel::class.java)
        keyboardFragment = PortraitKeyboardFragment.createFragment(requireActivity())
        val inputBarContainer = view.findViewById<ViewGroup>(R.id.input_bar_container)
        // The input bar wrapper exists only when the layout has this container; everything that
        // uses it is null-safe.
        if (inputBarContainer != null) {
            commentInputBarWrapper =
               keyboardFragment.setFakeCommentInputBar(FakeCommentInputBar(inputBarContainer))
        }
        commentTitle = view.findViewById(R.id.comment_title)
        maskView = view.findViewById(R.id.mask_view)
        commentNestLayout = view.findViewById(R.id.comment_nest_scroll_layout)
        // The mask shows only while expanded, and collapsing also hides the keyboard.
        commentNestLayout.setLayoutStateListener(object : ILayoutStateListener {
            override fun onExpanded() {
                maskView.visibility = View.VISIBLE
            }

            override fun onCollapsed() {
                maskView.visibility = View.GONE
                keyboardFragment.hide()
            }
        })
        view.findViewById<View>(R.id.back_btn)?.let {
            it.setOnClickListener {
                commentNestLayout.hide()
            }
        }
        recyclerView = view.findViewById(R.id.comment_recycler_view)
        commentInputBarWrapper?.let { inputBarWrapper ->
            inputBarWrapper.fakeInputBar?.editText?.let {
                it.setOnClickListener {
                    keyboardFragment.show()
                }
            }
        }
        val datas: MutableList<Comment> = mutableListOf()
        val adapter = CommentAdapter(requireContext(), datas, object : ICommentActionListener {
            override fun onDeleteComment(holder: CommentViewHolder) {
                // The row is found again by the comment's id when the result arrives, since posts
                // and reloads meanwhile move it.
                val position = holder.bindingAdapterPosition
                val comment = this@CommentPageFragment.adapter?.datas
                    ?.get(position) ?: return
                // Deleting needs the current great; without params the click is ignored.
                val great = pageParams?.great ?: return
                netViewModel.commentAction(great.gid, DELETE_COMMENT, null, comment.id) { result ->
                    if (result.code != 0) {
                        Toast.makeText(context, result.msg, Toast.LENGTH_SHORT).show()
                        return@commentAction
                    }
                    // indexOfFirst gives -1 when the comment is already gone, and then no row is
                    // removed.
                    val index = this@CommentPageFragment.adapter?.datas?.indexOfFirst { it.id == comment.id } ?: -1
                    if (index >= 0) this@CommentPageFragment.adapter?.removeDataFromPosition(index)
                    // The title is rebuilt from great.commentCount after the count is lowered by
                    // one.
                    GreatManager.get().updateComment(great, -1)
                    commentTitle?.text = "${great.commentCount}条评论"
                }
            }

        })
        this.adapter = adapter
        recyclerView.adapter = adapter
        // Observing with viewLifecycleOwner stops delivery once the view is destroyed. A failed
        // result, meaning getOrNull is null, or a nonzero code only shows a toast and keeps the
        // current rows.
        netViewModel.commentListResult.observe(viewLifecycleOwner, { result ->
            val response = result.getOrNull()
            if (response == null) {
                Toast.makeText(context, "网络异常，请检查！", Toast.LENGTH_SHORT).show()
                return@observe
            }
            if (response.code != 0) {
                Toast.makeText(context, response.msg, Toast.LENGTH_SHORT).show()
                return@observe
            }
            // A null list leaves the rows as they are, while an empty list clears them.
            response.commentList?.let {
                this@CommentPageFragment.adapter?.clearDatas()
                this@CommentPageFragment.adapter?.addDatas(it)
            }
        })
        commentInputBarWrapper?.onSendClickListener = object : View.OnClickListener {
            override fun onClick(v: View) {
                LoginUtil.requestLogin(this@CommentPageFragment, {
                    Toast.makeText(requireContext(), "登录后才能够评论", Toast.LENGTH_SHORT).show()
                }, {
                    // Missing text becomes an empty string after trimming, and it is sent as is.
                    val content = commentInputBarWrapper?.fakeInputBar?.editText
                        ?.text?.toString()?.trim() ?: ""
                    val great = pageParams?.great ?: return@requestLogin
                    netViewModel.commentAction(great.gid, WRITE_COMMENT,
                        text = content) { result ->
                        if (result.code != 0) {
                            Toast.makeText(requireContext(), result.msg, Toast.LENGTH_SHORT).show()
                            return@commentAction
                        }
                        commentInputBarWrapper?.clearEditTextContent()
                        keyboardFragment.hide()
                        // The new comment goes to the top, and the scroll to 0 keeps it visible.
                        result.comment?.let { comment ->
                            this@CommentPageFragment.adapter?.addDataToPostion(comment, 0)
                        }
                        recyclerView.scrollToPosition(0)
                        GreatManager.get().updateComment(great, 1)
                        commentTitle?.text = "${great.commentCount}条评论"
                    }
                })
            }

        }
        // The first fetch happens only if onSelect ran before the view was created.
        pageParams?.great?.let {
            netViewModel.fetchCommentList(it.gid)
            commentTitle?.text = "${it.commentCount}条评论"
        }
    }

    /**
     * Each show refetches the list, so rows posted elsewhere appear before the layout expands.
     */
    fun show() {
        pageParams?.great?.let {
            netViewModel.fetchCommentList(it.gid)
        }
        commentNestLayout.show()
    }

    /**
     * The title changes only once the view exists, because commentTitle stays null until
     * onViewCreated.
     */
    fun onSelect(pageParams: CommentPageParams) {
        this.pageParams = pageParams
        pageParams.great?.let {
            val commentCount = it.commentCount
            commentTitle?.text = "${commentCount}条评论"
        }
    }

    /**
     * Only the rows are cleared; pageParams stays, so a later show() refetches the same great.
     */
    fun onUnSelect() {
        adapter?.clearDatas()
    }

    /**
     * Back is consumed only while the comment layout is showing, and it hides the layout.
     */
    override fun shouldInterceptBack(): Boolean {
        if (commentNestLayout.isShowing()) {
            commentNestLayout.hide()
            return true
        }
        return super.shouldInterceptBack()
    }

}
