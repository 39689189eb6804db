/*
 * Holds the four views of a chat_msg_item row, looked up once when the holder is created, so
 * ChatMessageAdapter can show, hide and fill them on every bind.
 */
package com.miriria.great.im

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.miriria.great.R

class ChatMessageViewHolder(rootView: ViewGroup) : RecyclerView.ViewHolder(rootView) {
    val leftLayout = rootView.findViewById<ViewGroup>(R.id.left_layout)
    val rightLayout = rootView.findViewById<ViewGroup>(R.id.right_layout)
    val leftMsgTextView = rootView.findViewById<TextView>(R.id.left_msg)
    val rightMsgTextView = rootView.findViewById<TextView>(R.id.right_msg)
}
