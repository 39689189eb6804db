/*
 * Shows chat messages as RecyclerView rows from a list it only reads. The owner mutates that list
 * and sends the notify calls, as ChatActivity does. Each row picks a left or right bubble by
 * comparing the message's recipient with the logged-in user.
 */
package com.miriria.great.im

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.miriria.base.support.AppContextManager
import com.miriria.great.R

class ChatMessageAdapter(val datas: List<ChatMessageItem>) : RecyclerView.Adapter<ChatMessageViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatMessageViewHolder {
        val rootView = LayoutInflater.from(parent.context).inflate(R.layout.chat_msg_item, parent, false) as ViewGroup
        return ChatMessageViewHolder(rootView)
    }

    override fun onBindViewHolder(holder: ChatMessageViewHolder, position: Int) {
        val loginUser = AppContextManager.loginUserInfo
        // Example: with logged-in uid 7, toUserId 7 goes left as received, while toUserId 9 or no
        // login goes right. Both layouts are set on every bind because holders are reused.
        if (loginUser != null && datas[position].toUserId == loginUser.uid) {
            // 接受
            holder.rightLayout.visibility = View.GONE
            holder.leftLayout.visibility = View.VISIBLE
            holder.leftMsgTextView.text = datas[position].content
        } else {
            holder.rightLayout.visibility = View.VISIBLE
            holder.leftLayout.visibility = View.GONE
            holder.rightMsgTextView.text = datas[position].content
        }

    }

    override fun getItemCount(): Int {
        return datas.size
    }

}
