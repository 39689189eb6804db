/*
 * Hosts FriendsListFragment as a child fragment in a FrameLayout built in code, so the page needs
 * no layout file.
 */
package com.miriria.great.framework.page

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.miriria.great.R
import com.miriria.great.framework.CommonPageFragment
import com.miriria.great.im.FriendsListFragment

/**
 * 消息: the friends list, each friend with the latest message; a tap opens the chat.
 */
class MessageFragment : CommonPageFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The child transaction targets this id, and the fragment manager needs it to find the
        // container again when restoring.
        return FrameLayout(inflater.context).apply { id = R.id.framelayout }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // After recreation the child manager restores the list itself; adding it again would stack
        // a second list.
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction()
                .replace(R.id.framelayout, FriendsListFragment())
                .commit()
        }
    }
}
