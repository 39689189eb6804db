/*
 * Base fragment that holds a three-column grid, its adapter, a view model and the user and page
 * state that subclasses read. onViewCreated wires the RecyclerView, the adapter and the view
 * model. onSaveInstanceState stores the page name and user id so that a subclass can restore them.
 * setUserId switches users by clearing the list, resetting the load flag and calling the
 * refreshUserInfo hook, which is empty here.
 */
package com.miriria.great.framework.page.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.miriria.great.R
import com.miriria.great.framework.CommonPageFragment

open class WorkFragment : CommonPageFragment() {

    protected var workAdapter: WorkAdapter? = null

    protected var recyclerview: RecyclerView? = null

    protected var userId: Long? = null

    protected var pageName: String? = null

    /**
     * False means the first page for the current user has not been requested yet.
     */
    protected var isLoadedFirstPatch = false
    protected lateinit var viewModel: MyProfileViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_work, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerview = view.findViewById(R.id.recyclerview)

        // Scoped to this fragment, so this view model is not shared with other fragments in the
        // activity.
        viewModel = ViewModelProvider(this).get(MyProfileViewModel::class.java)

        // If there is no activity, no adapter is created and workAdapter stays null, which is why
        // callers use safe calls.
        activity?.run {
            recyclerview?.layoutManager = GridLayoutManager(activity, 3)
            workAdapter = WorkAdapter(this, arrayListOf())
            recyclerview?.adapter = workAdapter
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Null values are not written, so readers must check whether a key is present.
        pageName?.run { outState.putString(MyProfileFragment.PAGE_NAME, this) }
        userId?.run { outState.putLong(MyProfileFragment.USER_ID, this) }
    }


    /**
     * Can be called before the view exists; then the clear is skipped and the subclass fetches
     * later, once the page name is known.
     */
    fun setUserId(uid: Long) {
        userId = uid
        isLoadedFirstPatch = false
        workAdapter?.clearDatas()
        refreshUserInfo()
    }

    open fun refreshUserInfo() {
    }

}
