/*
 * Shows one video's comments in a bottom sheet, where the user can post a new comment after
 * logging in and delete listed ones. The video travels through the fragment arguments: init stores
 * it and onCreate reads it back, so a rebuilt sheet gets it again. onViewCreated wires the views
 * and the send button, then init builds the adapter over datas, observes commentListResult and
 * requests the list. Posts and deletes go through netViewModel.commentAction; when the response
 * code is 0, each one updates the rows, the count through GreatManager, and the title.
 */
package com.miriria.great.framework.page.comment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.miriria.base.support.UIUtils
import com.miriria.great.R
import com.miriria.great.data.RequestNetViewModel
import com.miriria.great.framework.GreatManager
import com.miriria.great.framework.login.LoginUtil
import com.miriria.great.framework.login.afterTextChanged
import com.miriria.great.model.Comment
import com.miriria.great.model.Great
import com.miriria.great.utils.Log
import com.miriria.great.utils.getTAG
import android.content.DialogInterface

class CommentDialog(var great: Great, val dismissCallback: () -> Unit) : BaseBottomSheetDialog() {

    /**
     * For the fragment manager, which builds a shown sheet again after its activity is recreated:
     * the video comes back from the arguments, and nothing is called on dismissal.
     */
    constructor() : this(Great(), {})

    init {
        // Runs for both constructors. When the framework rebuilds the sheet, it puts the saved
        // arguments in place of these before onCreate reads them.
        arguments = bundleOf("great" to great)
    }

    companion object {
        /**
         * Action codes for commentAction: a write sends the trimmed text, and a delete sends null
         * text plus the comment id.
         */
        const val WRITE_COMMENT = 1
        const val DELETE_COMMENT = 2
    }

    private lateinit var btnSend: Button
    private lateinit var recyclerView: RecyclerView
    lateinit var etComment: EditText
    lateinit var tvTitle: TextView
    /**
     * The list handed to CommentAdapter; later reads and removals go through commentAdapter.datas.
     */
    private val datas = ArrayList<Comment>()
    var commentAdapter: CommentAdapter? = null
    lateinit var netViewModel: RequestNetViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // bundleOf stores the video as a Serializable, so this cast gets back the object saved
        // under the same key.
        great = requireArguments().getSerializable("great") as Great

        // Set here because the style must be in place before the dialog is created.
        setStyle(STYLE_NORMAL, R.style.CommentEditTextViewDialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_comment, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById(R.id.recyclerView)
        btnSend = view.findViewById(R.id.btn_send)
        tvTitle = view.findViewById(R.id.tv_title)
        etComment = view.findViewById(R.id.et_comment)

        // Scoped to this sheet, so the comment list and actions belong to this dialog alone.
        netViewModel = ViewModelProvider(this).get(RequestNetViewModel::class.java)

        view.findViewById<ImageView>(R.id.iv_close)
            .setOnClickListener {
                // Allows state loss, so closing after the activity has saved its state does not
                // throw.
                dismissAllowingStateLoss()
            }
        // The count goes in front of the label; for example, 5 gives "5条评论".
        tvTitle.text = "${great.commentCount}条评论"

        btnSend.setOnClickListener {
            LoginUtil.requestLogin(this, {
                Toast.makeText(context, "登录后才能够评论", Toast.LENGTH_SHORT).show()
            }) {
                // The text is trimmed before sending; the send button is enabled only while the
                // text is not blank.
                netViewModel.commentAction(great.gid, WRITE_COMMENT, etComment.text.trim().toString()) {
                    if (it.code != 0) {
                        Toast.makeText(context, it.msg, Toast.LENGTH_SHORT).show()
                        return@commentAction
                    }

                    // Clearing the text fires afterTextChanged, which disables send until
                    // something new is typed.
                    etComment.setText(null)
                    dialog?.window?.also { window -> UIUtils.closeKeyboard(requireActivity(), window) }
                    // The new comment goes in at position 0, at the top of the list.
                    it.comment?.let { comment -> commentAdapter?.addDataToPostion(comment, 0) }

                    GreatManager.get().updateComment(great, 1)

                    // Rebuilt from great.commentCount after GreatManager applies the +1 change.
                    tvTitle.text = "${great.commentCount}条评论"
                }
            }
        }

        etComment.afterTextChanged {
            btnSend.isEnabled = it.isNotBlank()
        }

        init()
    }

    private fun init() {
        context?.also { notNullContext ->
            recyclerView.layoutManager = LinearLayoutManager(notNullContext)
            commentAdapter = CommentAdapter(
                notNullContext, datas,
                object : CommentAdapter.ICommentActionListener {
                    override fun onDeleteComment(holder: CommentAdapter.CommentViewHolder) {
                        // The position is read when the delete is tapped; after the response the
                        // comment is found again by its id, as posts and reloads move it.
                        val position = holder.bindingAdapterPosition

                        commentAdapter?.datas?.get(position)?.let {
                            netViewModel.commentAction(great.gid, DELETE_COMMENT, null, it.id) { response ->
                                if (response.code != 0) {
                                    Toast.makeText(context, response.msg, Toast.LENGTH_SHORT).show();
                                    return@commentAction
                                }

                                val index = commentAdapter?.datas?.indexOfFirst { comment -> comment.id == it.id } ?: -1
                                // If the comment is no longer listed, the index is -1 and no row
                                // is removed, but the count below still drops by one.
                                if (index >= 0) commentAdapter?.removeDataFromPosition(index)

                                // The same count update as a post, with -1.
                                GreatManager.get().updateComment(great, -1)

                                tvTitle.text = "${great.commentCount}条评论"
                            }
                        }
                    }

                })

            recyclerView.adapter = commentAdapter
        }

        // 观察数据
        netViewModel.commentListResult.observe(this) { netResult ->
            val response = netResult.getOrNull()
            if (response == null) {
                Toast.makeText(context, "网络异常，请检查！", Toast.LENGTH_SHORT).show()
                return@observe
            }
            if (response.code != 0) {
                Toast.makeText(context, response.msg, Toast.LENGTH_SHORT).show()
                return@observe
            }

            val commentList = response.commentList
            if (commentList != null) {
                commentAdapter?.clearDatas()
                commentAdapter?.addDatas(commentList)
            }
        }

        // 请求数据
        netViewModel.fetchCommentList(great.gid)
    }

    override fun onShow(dialog: DialogInterface) {
        Log.d(getTAG(this), "onShowDialog")
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The no-argument constructor passes an empty lambda, so a rebuilt sheet notifies nobody.
        dismissCallback.invoke()
    }

    override fun getHeight(): Int {
        // Sheet height is the screen height in pixels minus 600; for example, 2400 gives 1800.
        return resources.displayMetrics.heightPixels - 600
    }

}
