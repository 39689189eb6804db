/*
 * Binds `Comment` items into list rows and handles per-row actions. Each row shows a fixed head
 * image, the nickname, content, date and like/tease counts. The like and tease buttons only show a
 * toast. A long press opens an option dialog, but only when the comment's user uid equals the
 * logged-in user's uid. Choosing delete hands the row's holder to `ICommentActionListener`, which
 * reads the bound comment from `commentData`.
 */
package com.miriria.great.framework.page.comment

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.miriria.base.support.AppContextManager
import com.miriria.great.R
import com.miriria.great.framework.page.video.BaseRecyclerViewAdapter
import com.miriria.great.framework.page.video.BaseViewHolder
import com.miriria.great.framework.page.video.view.CircleImageView
import com.miriria.great.model.Comment
import com.miriria.great.utils.NumUtils

class CommentAdapter(context: Context, datas: MutableList<Comment>, private val actionListener: ICommentActionListener) : BaseRecyclerViewAdapter<Comment, CommentAdapter.CommentViewHolder>(context, datas) {

    override fun onBindData(holder: CommentViewHolder, data: Comment, position: Int) {
        // Every row gets the same head image, whatever the comment's user.
        holder.ivHead.setImageResource(R.mipmap.head1)
        // Recycled holders are rebound, so this keeps `commentData` pointing at the comment now
        // shown for the long-press and delete paths.
        holder.commentData = data
        holder.tvNickname.text = data.user?.nickName
        holder.tvContent.text = data.content
        holder.commentDateView.text = data.createDate
        // Counts of zero or less show an empty label instead of "0"; positive counts go through
        // NumUtils.numberFilter.
        holder.likeCount.text = if (data.likeCount>0) NumUtils.numberFilter(data.likeCount) else ""
        holder.teaseCount.text = if (data.teaseCount>0) NumUtils.numberFilter(data.teaseCount) else ""

        // Neither button changes any count.
        holder.likeBtn.setOnClickListener {
            Toast.makeText(context,"Not support like action!",Toast.LENGTH_SHORT).show()
        }

        holder.teaseBtn.setOnClickListener {
            Toast.makeText(context,"Not support tease action!",Toast.LENGTH_SHORT).show()
        }

        // Returning `true` consumes the long press so no further long-click handling runs.
        holder.itemView.setOnLongClickListener {
            showOptionDialog(holder)
            true
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommentViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_comment, parent, false)
        return CommentViewHolder(view)
    }

    private fun showOptionDialog(holder: CommentViewHolder) {
        // only the author of the comment may delete it
        if (holder.commentData?.user?.uid == AppContextManager.loginUserInfo?.uid) {
            val list = ArrayList<CharSequence>()
            // Index 0 in this one-item list is the branch handled below as delete.
            list.add("删除")
            val builder = AlertDialog.Builder(context, R.style.AlertDialog_SelectDialog)
            // `which` is the index of the tapped item in the array passed here.
            builder.setItems(list.toTypedArray()) { _, which ->
                when (which) {
                    0 -> {
                        // The adapter does not remove the row or data itself; the listener
                        // receives the holder and must do so.
                        actionListener.onDeleteComment(holder)
                    }
                }
            }
            builder.show()
        }
    }

    /**
     * View lookups run once per holder at construction and are reused across rebinds.
     */
    class CommentViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var commentData: Comment? = null
        val ivHead: CircleImageView = itemView.findViewById(R.id.iv_head)
        val tvNickname: TextView = itemView.findViewById(R.id.tv_nickname)
        val tvContent: TextView = itemView.findViewById(R.id.tv_content)
        val commentDateView: TextView = itemView.findViewById(R.id.comment_date)
        val likeBtn = itemView.findViewById<ImageView>(R.id.like_comment_action)
        val likeCount = itemView.findViewById<TextView>(R.id.like_comment_count)
        val teaseBtn = itemView.findViewById<ImageView>(R.id.tease_comment_action)
        val teaseCount = itemView.findViewById<TextView>(R.id.tease_comment_count)
    }

    /**
     * Implemented by the adapter's owner to carry out deletion for the comment held in the given
     * holder.
     */
    interface ICommentActionListener {
        fun onDeleteComment(holder: CommentViewHolder)
    }
}
