/*
 * Holds the display fields of one friend row and converts them to and from a Bundle under fixed
 * friend_item_ keys. The constructor is private, so instances come only from the two from
 * factories: one reads a Bundle and one copies a FriendUser.
 */
package com.miriria.great.model

import android.os.Bundle

class FriendItem private constructor() {

    var userId: Long = 0

    var nickName: String? = null

    var isFocused = false

    var avatarUrl: String? = null

    var message: String? = null

    var msgType: Int = 0

    /**
     * Writes all six fields into the given bundle, overwriting those keys, or into a new bundle
     * when none is passed. from(bundle) reads them back, so userId 42 comes back as 42.
     */
    fun toBundle(bundle: Bundle? = null): Bundle {
        val b = bundle ?: Bundle()
        b.putLong("friend_item_user_id", userId)
        b.putString("friend_item_nick_name", nickName)
        b.putBoolean("friend_item_is_focused", isFocused)
        b.putString("friend_item_avatar_url", avatarUrl)
        b.putString("friend_item_message", message)
        b.putInt("friend_item_msg_type", msgType)
        return b
    }

    companion object {

        /**
         * Only keys present in the bundle are read, and a missing key leaves its default of 0,
         * null or false.
         */
        fun from(bundle: Bundle): FriendItem {
            val item = FriendItem()
            if (bundle.containsKey("friend_item_user_id")) {
                item.userId = bundle.getLong("friend_item_user_id")
            }
            if (bundle.containsKey("friend_item_nick_name")) {
                item.nickName = bundle.getString("friend_item_nick_name")
            }
            if (bundle.containsKey("friend_item_is_focused")) {
                item.isFocused = bundle.getBoolean("friend_item_is_focused", false)
            }
            if (bundle.containsKey("friend_item_avatar_url")) {
                item.avatarUrl = bundle.getString("friend_item_avatar_url")
            }
            if (bundle.containsKey("friend_item_message")) {
                item.message = bundle.getString("friend_item_message")
            }
            if (bundle.containsKey("friend_item_msg_type")) {
                item.msgType = bundle.getInt("friend_item_msg_type")
            }
            return item
        }

        /**
         * Copies field by field, mapping uid to userId and avatar to avatarUrl. Later
         * reassignments on the user do not reach the item.
         */
        fun from(user: FriendUser): FriendItem {
            val item = FriendItem()
            item.userId = user.uid
            item.nickName = user.nickName
            item.isFocused = user.isFocused
            item.avatarUrl = user.avatar
            item.message = user.message
            item.msgType = user.msgType
            return item
        }
    }

}
