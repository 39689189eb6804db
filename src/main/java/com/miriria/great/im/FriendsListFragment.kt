/*
 * Shows the logged-in user's friends in a RecyclerView. onViewCreated gets the view model, builds
 * the adapter and observes friendsListResult, and sendRequest starts each fetch. The requested
 * flag allows one fetch per resume cycle. onPause clears it, so each return to the screen fetches
 * again.
 */
package com.miriria.great.im

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.miriria.base.support.AppContextManager
import com.miriria.great.R
import com.miriria.great.data.RequestNetViewModel
import com.miriria.great.model.FriendItem

class FriendsListFragment : Fragment() {

    companion object {

    }

    private lateinit var netViewModel: RequestNetViewModel

    private var datas: MutableList<FriendItem> = ArrayList()

    private lateinit var friendsListView: RecyclerView

    private lateinit var adapter: FriendsDataAdapter

    /**
     * Set once a fetch is issued. Because onViewCreated sets it, the onResume that follows does
     * not fetch a second time.
     */
    private var requested = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_friends_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        friendsListView = view.findViewById(R.id.friends_list_view)
        netViewModel = ViewModelProvider(this).get(RequestNetViewModel::class.java)
        // Must come after netViewModel is assigned, because sendRequest uses that lateinit field.
        sendRequest()

        adapter = FriendsDataAdapter(requireContext(), datas)
        friendsListView.adapter = adapter

        // Bound to the view lifecycle, so updates stop once the view is destroyed.
        netViewModel.friendsListResult.observe(viewLifecycleOwner, Observer { result ->
            val resp = result.getOrNull()
            resp?.userList?.let {
                val newList = it.map { friend ->
                    Log.d("friends", "${friend.avatar}")
                    return@map FriendItem.from(friend)
                }
                adapter.datas.clear()
                adapter.datas.addAll(newList)
                adapter.notifyDataSetChanged()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        sendRequest()
    }

    override fun onPause() {
        super.onPause()
        requested = false;
    }

    private fun sendRequest() {
        if (!requested) {
            // With no logged-in user nothing is fetched and requested stays false, so the next
            // onResume tries again.
            AppContextManager.loginUserInfo?.let {
                netViewModel.fetchFriendsList(it.uid)
                requested = true
            }
        }
    }

}
