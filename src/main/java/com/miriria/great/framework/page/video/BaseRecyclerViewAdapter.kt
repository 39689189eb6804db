/*
 * Generic RecyclerView adapter that owns a mutable list and follows each change with the matching
 * notify call, so the displayed rows stay in step with the data. Subclasses supply
 * onCreateViewHolder and onBindData. onBindViewHolder looks up the item at the given position and
 * hands it to onBindData.
 */
package com.miriria.great.framework.page.video

import android.content.Context
import androidx.recyclerview.widget.RecyclerView

/**
 * 基础的RecyclerViewAdapter
 *
 * 1.添加数据的几个方法
 * 2.删除数据的方法
 * 3.获取数据的方法
 * 4.清楚数据的方法
 */
abstract class BaseRecyclerViewAdapter<T, VH : BaseViewHolder>(
    var context: Context,
    private val mDatas: MutableList<T>
) : RecyclerView.Adapter<VH>() {

    override fun onBindViewHolder(holder: VH, position: Int) {
        onBindData(holder, mDatas[position], position)
    }

    protected abstract fun onBindData(holder: VH, data: T, position: Int)

    override fun getItemCount(): Int {
        return mDatas.size
    }

    fun addData(data: T) {
        mDatas.add(data)
        // The new item is the last index, so after adding to 3 items it is reported at 3.
        notifyItemInserted(mDatas.size - 1)
    }

    /**
     * 添加数据到指定位置
     */
    fun addDataToPostion(data: T, position: Int) {
        // position must lie in 0..size, or add throws.
        mDatas.add(position, data)
        notifyItemInserted(position)

    }

    /**
     * 添加更多数据
     */
    fun addDatas(datas: List<T>?) {
        if (datas == null) {
            return
        }
        if (datas.isEmpty()) {
            return
        }
        // The start is taken before addAll, so with 5 items and 3 new ones the inserted range is 5
        // to 7.
        val position = mDatas.size
        mDatas.addAll(datas)
        notifyItemRangeInserted(position, datas.size)
    }

    /**
     * 从数据源的头部删除数据
     *
     * @param num 删除几条
     */
    fun removeItemsFromStart(num: Int) {
        var removeNum = 0
        // The count is fixed before the loop, so at most min(num, count) items are removed: num 10
        // with 4 items removes 4, and a zero or negative num removes none.
        val count = itemCount

        var i = 0
        while (i < num && i < count) {
            mDatas.removeAt(0)
            removeNum++
            i++
        }

        if (removeNum > 0) {
            notifyItemRangeRemoved(0, removeNum)
        }

    }

    // 删除指定位置的Item
    fun removeDataFromPosition(position: Int) {
        mDatas.removeAt(position)
        notifyItemRemoved(position)
    }

    // 只是移除数据源中的某一项
    fun onlyRemoveItem(position: Int) {
        // RecyclerView is not told about this removal, so the caller must notify it or the rows
        // will disagree with the data.
        mDatas.removeAt(position)
    }

    /**
     * 获得数据源
     */
    val datas: List<T>
        get() = mDatas

    /**
     * 清理数据
     */
    fun clearDatas() {
        mDatas.clear()
        // A full data-set change rebinds every row, with no item animations.
        notifyDataSetChanged()
    }

}
