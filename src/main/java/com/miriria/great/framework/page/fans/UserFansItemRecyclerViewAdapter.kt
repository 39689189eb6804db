/*
 * Shows a scrolling list of users, each row with an avatar, a nickname and a follow button whose
 * colour and label follow the user's isFocused flag. onCreateViewHolder inflates a row, onBindData
 * fills it from a User and wires the button to the optional callback, and
 * ViewHolder.updateFollowBtn lets that callback restyle one row after a follow change.
 */
package com.miriria.great.framework.page.fans

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView
import com.miriria.base.support.model.User
import com.miriria.great.R
import com.miriria.great.framework.page.video.BaseRecyclerViewAdapter
import com.miriria.great.framework.page.video.BaseViewHolder

/**
 * Adapter that displays a list of [User] entries, each with a follow button
 * whose clicks are passed to the optional [IHolderViewClick].
 */
class UserFansItemRecyclerViewAdapter(
    context: Context,
    private val values: MutableList<User>,
    private val holderViewClick: IHolderViewClick? = null) : BaseRecyclerViewAdapter<User,UserFansItemRecyclerViewAdapter.ViewHolder>(context, values) {

    interface IHolderViewClick{

        /**
         * The holder is passed so the implementer can call updateFollowBtn on the clicked row.
         */
        fun onFollowClick(user:User, holder:ViewHolder)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.fragment_user_fans, parent, false)

        return ViewHolder(view)
    }

    override fun onBindData(holder: ViewHolder, data: User, position: Int) {
        // Every row gets the same bundled image; no per-user avatar is loaded.
        holder.avatar.setImageResource(R.mipmap.head1)
        holder.nickName.text = data.nickName
        if(data.isFocused){
            holder.btnFollow.setBackgroundColor(Color.GRAY)
            holder.btnFollow.text = "取消关注"
        } else {
            holder.btnFollow.setBackgroundColor(Color.RED)
            holder.btnFollow.text = "关注"
        }
        // The listener is set again on each bind, so a recycled holder reports the user it now
        // shows; with no callback, clicks do nothing.
        holder.btnFollow.setOnClickListener{
            holderViewClick?.onFollowClick(data, holder)
        }

    }

    override fun getItemCount(): Int = values.size

    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val avatar:SimpleDraweeView = itemView.findViewById(R.id.user_avatar)
        val nickName:TextView = itemView.findViewById(R.id.tv_nickname)
        val btnFollow:Button = itemView.findViewById(R.id.btn_follow)
        /**
         * Repeats the styling in onBindData (gray when followed, red otherwise), so change both
         * together.
         */
        fun updateFollowBtn(isFollowed:Boolean){
            if(isFollowed) {
                btnFollow.setBackgroundColor(Color.GRAY)
                btnFollow.text = "取消关注"
            }else {
                btnFollow.setBackgroundColor(Color.RED)
                btnFollow.text = "关注"
            }

        }
    }
}
