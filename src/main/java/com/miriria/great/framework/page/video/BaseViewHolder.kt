package com.miriria.great.framework.page.video

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * ViewHolder的基类
 */
open class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
