/*
 * Shows the signed-in user's profile: a collapsing header with avatar, background, nickname,
 * signature and counts, two tabbed video lists, and a side drawer with logout and config buttons.
 * onViewCreated binds every view and creates the LoginViewModel before init wires clicks and
 * observes user info, and initTabLayout builds the pager; the lateinit fields must be bound first.
 * On each resume the cached AppContextManager.loginUserInfo is painted at once and a refresh is
 * requested. A successful reply is written back to AppContextManager and repainted through
 * updateProfile, which also records the author used by the fans page.
 */
package com.miriria.great.framework.page.profile

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.os.bundleOf
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.androidkun.xtablayout.XTabLayout
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.material.appbar.AppBarLayout
import com.miriria.base.support.AppContextManager
import com.miriria.base.support.model.User
import com.miriria.great.AdvancedConfigActivity
import com.miriria.great.FrescoHelper
import com.miriria.great.MainActivity
import com.miriria.great.R
import com.miriria.great.data.user.UserInfoResponse
import com.miriria.great.framework.CommonPageFragment
import com.miriria.great.framework.login.LoginViewModel
import com.miriria.great.framework.page.MainPageNameEnum
import com.miriria.great.framework.page.fans.UserFansInfoActivity
import com.miriria.great.framework.state.MainBottomTabVM
import com.miriria.great.utils.NumUtils

class MyProfileFragment : CommonPageFragment(), View.OnClickListener {
    private lateinit var appbarlayout: AppBarLayout
    private lateinit var tvTitle: TextView
    private lateinit var ivReturn: ImageView
    private lateinit var ivHead: SimpleDraweeView
    private lateinit var ivBg: SimpleDraweeView
    private lateinit var llFocus: ViewGroup
    private lateinit var llFans: ViewGroup
    private lateinit var tvNickname: TextView
    private lateinit var tvSign: TextView
    private lateinit var tvGetLikeCount: TextView
    private lateinit var tvFocusCount: TextView
    private lateinit var tvFansCount: TextView
    private lateinit var tvAddfocus: TextView
    private lateinit var tabLayout: XTabLayout
    private lateinit var viewPager: ViewPager
    private lateinit var pagerAdapter: CommPagerAdapter
    /**
     * Pager pages in tab order: index 0 is the works list and index 1 the liked list, matching the
     * titles array handed to the adapter.
     */
    private val fragments = ArrayList<Fragment>()

    private lateinit var toolbar: Toolbar
    private lateinit var drawer: DrawerLayout
    private lateinit var ivMoreBtn: View
    private lateinit var drawerContent: ViewGroup
    private lateinit var logoutBtn: Button
    private lateinit var btnConfig: Button

    /**
     * Last user painted by updateProfile; while it is null, the fans page is opened with an empty
     * bundle.
     */
    private var author: User? = null

    private var loginViewModel: LoginViewModel? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.my_profile_fragment_root_view, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        appbarlayout = view.findViewById(R.id.appbarlayout)
        tvTitle = view.findViewById(R.id.tvTitle)
        ivReturn = view.findViewById(R.id.ivReturn)
        ivHead = view.findViewById(R.id.ivHead)
        ivBg = view.findViewById(R.id.ivBg)
        llFocus = view.findViewById(R.id.llFocus)
        llFans = view.findViewById(R.id.llFans)
        tvNickname = view.findViewById(R.id.tvNickname)
        tvSign = view.findViewById(R.id.tvSign)
        tvGetLikeCount = view.findViewById(R.id.tvGetLikeCount)
        tvFocusCount = view.findViewById(R.id.tvFocusCount)
        tvFansCount = view.findViewById(R.id.tvFansCount)
        tvAddfocus = view.findViewById(R.id.tvAddfocus)
        tabLayout = view.findViewById(R.id.tabLayout)
        viewPager = view.findViewById(R.id.viewPager)

        toolbar = view.findViewById(R.id.toolbar)
        drawer = view.findViewById(R.id.drawer)
        drawerContent = view.findViewById(R.id.drawer_content)
        ivMoreBtn = view.findViewById(R.id.iv_more)
        logoutBtn = view.findViewById(R.id.logout_btn)
        btnConfig = view.findViewById(R.id.btn_config)

        // Scoped to this fragment, unlike the activity-scoped MainBottomTabVM used in onClick;
        // init reads it, so it must be assigned before init runs.
        loginViewModel = ViewModelProvider(this@MyProfileFragment).get(LoginViewModel::class.java)
        init()
        initTabLayout()
    }

    @SuppressLint("RestrictedApi")
    private fun init() {
        toolbar.setContentInsetsAbsolute(0, 0)

        setAppbarlayoutPercent()
        ivReturn.setOnClickListener(this)
        ivHead.setOnClickListener(this)
        ivBg.setOnClickListener(this)
        llFocus.setOnClickListener(this)
        llFans.setOnClickListener(this)
        ivMoreBtn.setOnClickListener(this)
        logoutBtn.setOnClickListener(this)
        btnConfig.setOnClickListener(this)

        // Bound to the view lifecycle so updates stop once the view is destroyed; a failed Result
        // or a nonzero code is dropped without touching the cache or the UI.
        loginViewModel?.getLoggedUserInfo()?.observe(viewLifecycleOwner) {
            val data: UserInfoResponse = it.getOrNull() ?: return@observe
            if (data.code == 0) {
                data.user?.run {
                    AppContextManager.loginUserInfo = this
                    updateProfile(this)
                }
            }
        }
    }

    /**
     * With no cached user nothing is shown or fetched; otherwise stale data appears immediately
     * and the observer in init repaints when the refresh returns.
     */
    override fun onResume() {
        super.onResume()
        AppContextManager.loginUserInfo?.run {
            updateProfile(this)
            loginViewModel?.refreshLoggedUserInfo(uid, AppContextManager.userToken)
        }
    }

    private fun setAppbarlayoutPercent() {
        appbarlayout.addOnOffsetChangedListener { appBarLayout, verticalOffset ->
            val percent: Float = Math.abs(verticalOffset * 1f) / appBarLayout.totalScrollRange
            if (percent > 0.8) {
                tvTitle.visibility = View.VISIBLE
                // Maps percent 0.8..1.0 to alpha 0..1, so 0.9 gives 1 - 0.1 * 5 = 0.5 and a fully
                // collapsed header gives 1.
                tvTitle.alpha = 1 - (1 - percent) * 5
            } else {
                tvTitle.setVisibility(View.GONE)
            }
        }
    }


    /**
     * Forces the header back to fully expanded by zeroing the behavior's offset; it only acts when
     * the layout uses AppBarLayout.Behavior and the offset is not already 0.
     */
    private fun coordinatorLayoutBackTop() {
        //把AppBarLayout位置重置回去
        val layoutParams = appbarlayout.layoutParams as CoordinatorLayout.LayoutParams
        val behavior = layoutParams.behavior
        if (behavior is AppBarLayout.Behavior) {
            val topAndBottomOffset = behavior.topAndBottomOffset
            if (topAndBottomOffset != 0) {
                behavior.topAndBottomOffset = 0
            }
        }
    }


    private fun updateProfile(value: User) {
        // Each profile paint, including every resume and refresh, reopens the header first.
        coordinatorLayoutBackTop()
        author = value
        tvSign.setText(value.sign)
        ivHead.setImageURI(value.avatar)
        FrescoHelper.setUriForAutoHeight(ivBg, value.bgImage)
        tvNickname.text = value.nickName
        tvTitle.text = value.nickName
        val likeCount = NumUtils.numberFilter(value.totalFavorited)
        val focusCount = NumUtils.numberFilter(value.focusCount)
        val fansCount = NumUtils.numberFilter(value.fansCount)
        tvGetLikeCount.text = likeCount
        tvFocusCount.text = focusCount
        tvFansCount.text = fansCount
        updateTabText(value)
    }


    /**
     * Both pages are MyWorkFragment instances that differ only in the PAGE_NAME argument,
     * PAGE_WORK or PAGE_LIKE. The list is cleared first so a repeated call does not stack
     * duplicate pages.
     */
    private fun initTabLayout() {
        val titles = arrayOf(
            "作品",
            "喜欢"
        )
        fragments.clear()
        val myworkFragment = MyWorkFragment()
        myworkFragment.arguments = bundleOf(PAGE_NAME to PAGE_WORK)
        fragments.add(myworkFragment)

        tabLayout.addTab(tabLayout.newTab().setText(titles[0]))

        val myLikeFragment = MyWorkFragment()
        myLikeFragment.arguments = bundleOf(PAGE_NAME to PAGE_LIKE)
        fragments.add(myLikeFragment)

        tabLayout.addTab(tabLayout.newTab().setText(titles[1]))
        pagerAdapter = CommPagerAdapter(childFragmentManager, fragments, titles)

        viewPager.adapter = pagerAdapter
        tabLayout.setupWithViewPager(viewPager)
    }

    private fun updateTabText(value: User) {
        // Indexes 0 and 1 rely on the tab order from initTabLayout; the safe calls skip a tab that
        // is absent.
        tabLayout.getTabAt(0)?.text = "作品 " + value.workCount
        tabLayout.getTabAt(1)?.text = "喜欢 " + value.likeCount
    }

    override fun onClick(v: View) {
        // Matches by reference against the bound views; a click from any other view falls through
        // every branch and does nothing.
        if (v === llFocus || v === llFans) {
            val intent = Intent(context, UserFansInfoActivity::class.java)
            val bundle = Bundle()
            author?.run {
                bundle.putString(UserFansInfoActivity.FANS_PAGE_TITLE, this.nickName)
                bundle.putLong(UserFansInfoActivity.FANS_PAGE_USER_ID, this.uid)
            }
            intent.putExtras(bundle)
            startActivity(intent)

        } else if (v === ivMoreBtn) {
            drawer.openDrawer(drawerContent)

        } else if (v === logoutBtn) {
            // Logout only clears the shared session state held in AppContextManager, setting the
            // token to an empty string, with no request made here.
            AppContextManager.isLogin = false
            AppContextManager.loginUserInfo = null
            AppContextManager.userToken = ""

            val context = this.activity
            val intent = Intent(context, MainActivity::class.java)
            // FLAG_ACTIVITY_CLEAR_TOP removes activities stacked above an existing MainActivity in
            // the task; the host activity is then finished as well.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            this.activity?.finish()

        } else if (v === btnConfig) {
            startActivity(Intent(context, AdvancedConfigActivity::class.java))
        } else if (v === ivReturn) {
            // The ViewModel is taken from the host activity so the observer of
            // onBottomTabClickEvent there sees the value; setting PAGE_FEED asks it to switch to
            // the feed tab.
            val activityViewModel = ViewModelProvider(requireActivity()).get(
                MainBottomTabVM::class.java
            )
            activityViewModel.onBottomTabClickEvent.value = MainPageNameEnum.PAGE_FEED
        }
    }

    /**
     * PAGE_NAME is the argument key read by the tab pages, with PAGE_WORK and PAGE_LIKE as its two
     * values.
     */
    companion object {
        const val PAGE_NAME = "page_name"
        const val PAGE_WORK = "my_videos_page"
        const val PAGE_LIKE = "like_videos_page"
        const val USER_ID = "user_id"
    }

}
