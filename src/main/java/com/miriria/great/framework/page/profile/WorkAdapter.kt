/*
 * Binds Great items into grid cells, showing the cover image in a SimpleDraweeView and the like
 * count passed through NumUtils.numberFilter. The backing list and its change notifications belong
 * to BaseRecyclerViewAdapter; this class only inflates item_work and fills each holder. Tapping
 * any cell shows a toast and nothing else.
 */
package com.miriria.great.framework.page.profile

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import com.facebook.drawee.view.SimpleDraweeView
import com.miriria.great.R
import com.miriria.great.framework.page.video.BaseRecyclerViewAdapter
import com.miriria.great.framework.page.video.BaseViewHolder
import com.miriria.great.model.Great
import com.miriria.great.utils.NumUtils

class WorkAdapter(
    context: Context,
    datas: MutableList<Great>
) : BaseRecyclerViewAdapter<Great, WorkAdapter.WorkViewHolder>(context, datas) {
    override fun onBindData(holder: WorkViewHolder, data: Great, position: Int) {
        holder.ivCover.setImageURI(data.coverUrl)
        holder.tvLikeCount.text = NumUtils.numberFilter(data.likeCount)

        // The listener is set again on every bind, so recycled views get it too.
        holder.itemView.setOnClickListener {
                Toast.makeText(context, "不支持查看该视频详情信息", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WorkViewHolder {
        // Passing the parent with attachToRoot false keeps the layout params from item_work, while
        // RecyclerView attaches the view itself.
        return WorkViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_work, parent, false)
        )
    }

    /**
     * Views are looked up once when the holder is created, so binding does not search the tree
     * each time.
     */
    class WorkViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val ivCover: SimpleDraweeView
        val tvLikeCount: TextView

        init {
            ivCover = itemView.findViewById(R.id.iv_cover)
            tvLikeCount = itemView.findViewById(R.id.tv_likecount)
        }
    }
}
