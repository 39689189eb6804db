/*
 * Lists friends with nickname, avatar and last message, and opens ChatActivity for a friend when
 * any of those three views is tapped. The friend travels as Bundle extras built by
 * FriendItem.toBundle, which ChatActivity turns back into a FriendItem with FriendItem.from. Rows
 * are inflated with the adapter's own Context, the same one that starts the activity.
 */
package com.miriria.great.im

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.miriria.great.R
import com.miriria.great.model.FriendItem

class FriendsDataAdapter(val context: Context, val datas: MutableList<FriendItem>) :
    RecyclerView.Adapter<FriendsDataAdapter.FriendItemViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FriendItemViewHolder {
        val friendItemView =
            LayoutInflater.from(context)
                .inflate(R.layout.friend_item_layout, parent, false)
        return FriendItemViewHolder(friendItemView)
    }

    override fun onBindViewHolder(holder: FriendItemViewHolder, position: Int) {

        holder.nickNameView.text = datas[position].nickName
        holder.avatarView.setImageURI(datas[position].avatarUrl)

        holder.msgView.text = datas[position].message

        // Listeners are replaced on each bind, so a reused holder opens the friend at the position
        // it was last bound to.
        holder.nickNameView.setOnClickListener {
            onItemClick(datas[position])
        }
        holder.avatarView.setOnClickListener {
            onItemClick(datas[position])
        }
        holder.msgView.setOnClickListener {
            onItemClick(datas[position])
        }
    }

    override fun getItemCount(): Int {
        return datas.size
    }

    private fun onItemClick(item: FriendItem) {
        val chatUserBundle = item.toBundle()
        context.startActivity(Intent().also {
            it.putExtras(chatUserBundle)
            it.setClass(context, ChatActivity::class.java)
        })
    }

    class FriendItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nickNameView: TextView = itemView.findViewById(R.id.friend_nick_name)
        val avatarView: SimpleDraweeView = itemView.findViewById(R.id.friend_avatar)
        val msgView: TextView = itemView.findViewById(R.id.friend_msg)
    }

}
