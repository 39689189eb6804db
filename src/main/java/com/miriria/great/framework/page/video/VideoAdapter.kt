/*
 * Binds feed items to pager pages, choosing a video or image holder for each item and letting the
 * holder release itself when its view leaves the window. Both holder kinds are filled through
 * onBind and cleared through onUnBind, while the attached RecyclerView is tracked for the
 * adapter's lifetime on it.
 */
package com.miriria.great.framework.page.video

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.miriria.great.R
import com.miriria.great.model.Great
import com.miriria.great.utils.Log
import com.miriria.great.utils.getTAG

class VideoAdapter(context: Context, val fragment: Fragment, datas: MutableList<Great>) :
    BaseRecyclerViewAdapter<Great, RootViewHolder>(context, datas) {
    /**
     * Held only while the adapter is attached to a RecyclerView, and null otherwise.
     */
    private var recyclerView: RecyclerView? = null

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    override fun onBindData(holder: RootViewHolder, data: Great, position: Int) {
        holder.onBind(data)
    }

    override fun onViewRecycled(holder: RootViewHolder) {
        super.onViewRecycled(holder)
    }

    /**
     * The viewType is the item's type field. VIDEO builds a video holder; any other value builds
     * an image holder.
     */
    override fun getItemViewType(position: Int): Int {
        return datas[position].type
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RootViewHolder {
        // Both holder kinds inflate the same layout and differ only in the class that wraps it.
        val view = LayoutInflater.from(context).inflate(
            R.layout.common_feed_video_viewholder_layout, parent, false
        )
        val viewHolder = if (viewType == Great.GreatType.VIDEO) {
            VideoRootViewHolder(fragment, view)
        } else {
            ImageRootViewHolder(fragment, view)
        }
        Log.d(this.getTAG(), "viewType: $viewType")
        // onUnBind runs on every detach from the window, which can happen without the holder being
        // recycled or rebound.
        view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {}
            override fun onViewDetachedFromWindow(v: View) {
                viewHolder.onUnBind()
            }
        })
        return viewHolder
    }
}
