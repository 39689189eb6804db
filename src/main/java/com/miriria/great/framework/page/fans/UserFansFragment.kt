/*
 * Shows one user list in a RecyclerView, either the users someone follows or their followers, and
 * lets the viewer follow or unfollow each entry. onCreateView takes the view model from the
 * activity scope, so the activity and both pages share its LiveData. onViewCreated reads the page
 * name and user id from the arguments, subscribes to the matching result, then starts the fetch. A
 * follow tap goes through LoginUtil, sends a relation action and flips the user's flag only when
 * the server answers with code 0.
 */
package com.miriria.great.framework.page.fans

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.miriria.base.support.model.User
import com.miriria.great.R
import com.miriria.great.data.RequestNetViewModel
import com.miriria.great.data.user.UserListResponse
import com.miriria.great.framework.CommonPageFragment
import com.miriria.great.framework.login.LoginUtil
import com.miriria.great.framework.page.profile.ProfilePageFragment

/**
 * A fragment representing a list of Items.
 */
class UserFansFragment : CommonPageFragment() {
    lateinit var netViewModel : RequestNetViewModel
    private val datas = mutableListOf<User>()
    private val viewHolderClickListener = object : UserFansItemRecyclerViewAdapter.IHolderViewClick {
        override fun onFollowClick(user: User, holder: UserFansItemRecyclerViewAdapter.ViewHolder) {
            LoginUtil.requestLogin(this@UserFansFragment, {
                //未登录，弹出提示信息
                Toast.makeText(context, "登录后方能点击关注", Toast.LENGTH_SHORT).show()
            }, {
                // The action reverses the current state: a followed user gets CANCEL_FOLLOW_USER,
                // any other user FOLLOW_USER.
                val action = if (user.isFocused) ProfilePageFragment.CANCEL_FOLLOW_USER else ProfilePageFragment.FOLLOW_USER
                netViewModel.relationAction(user.uid, action) {
                    // Only code 0 changes the local flag, so a failed request leaves the button as
                    // it was and shows the server's message instead.
                    if (it.code == 0) {
                        //刷新对应图标
                        user.isFocused = !user.isFocused
                        // A holder rebound to another row meanwhile shows that row; this one's
                        // button follows the flag when it is bound again.
                        if (holder.bindingAdapterPosition == datas.indexOf(user)) holder.updateFollowBtn(user.isFocused)
                    } else {
                        Toast.makeText(requireContext(), it.msg, Toast.LENGTH_SHORT).show()
                    }
                }
            })

        }
    }
    private lateinit var adapter : UserFansItemRecyclerViewAdapter

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_user_fans_list, container, false)
        val context = requireContext()
        adapter = UserFansItemRecyclerViewAdapter(context, datas, viewHolderClickListener)
        // Set the adapter
        if (view is RecyclerView) {
            with(view) {
                layoutManager = LinearLayoutManager(context)
                // The qualifier is needed because inside with(view) a bare adapter names the
                // RecyclerView's own property.
                adapter = this@UserFansFragment.adapter
            }
        }
        // This is the same instance the activity observes, and it must be set here because
        // onViewCreated uses it.
        netViewModel = ViewModelProvider(requireActivity()).get(RequestNetViewModel::class.java)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This returns only when arguments is null, leaving the list empty and unsubscribed; a
        // missing id key reads as 0 because getLong defaults to 0.
        val userId = arguments?.getLong(UserFansInfoActivity.FANS_PAGE_USER_ID) ?: return
        val pageName = arguments?.getString(UserFansInfoActivity.PAGE_NAME) ?: return
        init(pageName)
        // A page name other than the two constants gets neither an observer nor a fetch.
        when(pageName) {
            UserFansInfoActivity.FANS_PAGE -> netViewModel.fetchFollowerList(userId)
            UserFansInfoActivity.FOLLOWS_PAGE -> netViewModel.fetchFollowList(userId)
        }
    }

    private fun init(pageName: String) {
        when(pageName) {
            // Observing with viewLifecycleOwner drops the observer when the view is destroyed, so
            // a recreated view subscribes once rather than twice.
            UserFansInfoActivity.FANS_PAGE -> netViewModel.followerListResult.observe(viewLifecycleOwner, Observer {
                updateList(it)
            })
            UserFansInfoActivity.FOLLOWS_PAGE -> netViewModel.followListResult.observe(viewLifecycleOwner, Observer {
                updateList(it)
            })
        }
    }

    /**
     * getOrNull gives null for a failed Result, which shows the network toast, and a nonzero code
     * shows the response's message; in both cases, and when userList is null, the shown rows stay
     * as they were.
     */
    private fun updateList(it: Result<Any?>) {
        //获取成功更新列表信息
        val userList = it.getOrNull() as UserListResponse?
        if (userList == null) {
            //显示错误信息显示分页加载失败
            Toast.makeText(requireContext(), "网络异常，请检查！", Toast.LENGTH_SHORT).show()
            return
        } else if (userList.code != 0) {
            //显示错误信息显示分页加载失败
            Toast.makeText(requireContext(), userList.msg, Toast.LENGTH_SHORT).show()
            return
        }
        // Each result replaces the list, so a stored result delivered again and a new fetch don't
        // show the users twice.
        userList.userList?.let{ list ->
            adapter.clearDatas()
            adapter.addDatas(list)
        }
    }
}
