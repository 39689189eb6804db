/*
 * Shows one user's profile: a header with avatar, background, nickname, signature and like,
 * following and fan counts, a follow button, and two tabbed UserWorkFragment pages. The user to
 * show arrives as a sticky LiveEventBus message on the channel named after this class's simple
 * name. An UPDATE_PROFILE message carrying a User redraws the header through updateProfile and
 * passes the uid to both tab pages. onViewCreated binds every view before init wires the
 * listeners, tabs and bus observer, and onResume redraws whichever user was stored last.
 */
package com.miriria.great.framework.page.profile

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.androidkun.xtablayout.XTabLayout
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.material.appbar.AppBarLayout
import com.jeremyliao.liveeventbus.LiveEventBus
import com.miriria.base.support.model.User
import com.miriria.great.FrescoHelper
import com.miriria.great.R
import com.miriria.great.data.RequestNetViewModel
import com.miriria.great.framework.CommonPageFragment
import com.miriria.great.framework.GreatManager
import com.miriria.great.framework.login.LoginUtil
import com.miriria.great.framework.page.fans.UserFansInfoActivity
import com.miriria.great.framework.state.HomePageViewModel
import com.miriria.great.model.EventWrapper
import com.miriria.great.utils.Log
import com.miriria.great.utils.NumUtils
import com.miriria.great.utils.getTAG

/**
 * The fragment is its own click listener, and onClick picks its action by comparing the clicked
 * view with the bound fields.
 */
class ProfilePageFragment : CommonPageFragment(), View.OnClickListener {
    /**
     * Tab pages in tab order: index 0 is the work page and index 1 the like page. The profile
     * observer casts every entry to UserWorkFragment, so only that type may be added.
     */
    private val fragments = arrayListOf<Fragment>()

    private lateinit var toolbar: Toolbar
    private lateinit var appbarlayout: AppBarLayout
    private lateinit var tvTitle: TextView
    private lateinit var tvFocus: TextView
    private lateinit var ivReturn: ImageView
    private lateinit var ivHead: SimpleDraweeView
    private lateinit var ivBg: SimpleDraweeView
    private lateinit var tabLayout: XTabLayout
    private lateinit var viewPager: ViewPager
    private lateinit var llFocus: ViewGroup
    private lateinit var llFans: ViewGroup
    private lateinit var tvNickname: TextView
    private lateinit var tvSign: TextView
    private lateinit var tvGetLikeCount: TextView
    private lateinit var tvFocusCount: TextView
    private lateinit var tvFansCount: TextView
    private lateinit var tvAddfocus: TextView

    private var pagerAdapter: CommPagerAdapter? = null
    lateinit var netViewModel: RequestNetViewModel

    /**
     * Set only by updateProfile. While it is null, follow taps do nothing and the follow and fans
     * rows open their page without extras.
     */
    var user: User? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(getTAG(), "onCreate")
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        Log.d(getTAG(), "onCreateView")
        return inflater.inflate(R.layout.profile_root_view, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Log.d(getTAG(), "onViewCreated")
        super.onViewCreated(view, savedInstanceState)

        // Passing the fragment as owner scopes this view model to the fragment, not to the host
        // activity.
        netViewModel = ViewModelProvider(this).get(RequestNetViewModel::class.java)
        appbarlayout = view.findViewById(R.id.appbarlayout)
        tvTitle = view.findViewById(R.id.tvTitle)
        tvFocus = view.findViewById(R.id.tvFocus)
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

        // init reads the lateinit view fields, so it must run after all findViewById calls.
        // Reading an unset field throws UninitializedPropertyAccessException.
        init()
    }

    override fun onClick(v: View) {
        when (v) {
            // Both rows open the same activity with the same extras, namely the current user's
            // nickname and uid.
            llFocus, llFans -> {
                val intent = Intent(context, UserFansInfoActivity::class.java)
                val bundle = Bundle()
                user?.let {
                    bundle.putString(UserFansInfoActivity.FANS_PAGE_TITLE, it.nickName)
                    bundle.putLong(UserFansInfoActivity.FANS_PAGE_USER_ID, it.uid)
                }

                intent.putExtras(bundle)
                startActivity(intent)
            }

            tvAddfocus -> {
                user?.let { user ->
                    LoginUtil.requestLogin(this@ProfilePageFragment, {
                        Toast.makeText(context, "登录后方能点击关注", Toast.LENGTH_SHORT).show()
                    }, {
                        // The state read at tap time picks the action. A followed user gets
                        // CANCEL_FOLLOW_USER (2), any other user FOLLOW_USER (1).
                        val isFocused = user.isFocused
                        val actionType =
                                if (isFocused) CANCEL_FOLLOW_USER else FOLLOW_USER

                        netViewModel.relationAction(user.uid, actionType) {
                            if (it.code == 0) {
                                // Flips the follow state of the user tapped, only when code is 0;
                                // the page is redrawn only while it still shows that user.
                                GreatManager.get().updateFollowStatus(user, !user.isFocused)
                                if (this.user === user) updateProfile(user)

                            } else {
                                // On a nonzero code the server message is shown and no follow
                                // state changes.
                                Toast.makeText(context, it.msg, Toast.LENGTH_SHORT).show()
                            }
                        }
                    })
                }
            }
            ivReturn -> {
                // Setting the event's value notifies its observers. The null itself carries no
                // data.
                HomePageViewModel.get(requireActivity()).toMainPageEvent.also {
                    it.value = null
                }
            }
        }
    }

    private fun init() {
        // Zero insets let the toolbar's custom content reach both edges.
        toolbar.setContentInsetsAbsolute(0, 0)
        setAppbarlayoutPercent()
        ivReturn.setOnClickListener(this)
        ivHead.setOnClickListener(this)
        ivBg.setOnClickListener(this)
        llFocus.setOnClickListener(this)
        llFans.setOnClickListener(this)
        tvAddfocus.setOnClickListener(this)
        initTabLayout()
        // The sticky observer also gets the last event posted before it registered. Being
        // "forever", it is not tied to a lifecycle, so onDestroy must remove it. Senders must post
        // on the same simple-name channel.
        LiveEventBus.get<EventWrapper>(javaClass.simpleName).observeStickyForever(profileEventWrapper)
    }

    // Fades the title bar in over the last 20% of the app bar collapse
    private fun setAppbarlayoutPercent() {
        appbarlayout.addOnOffsetChangedListener { appBarLayout, offset ->
            val maxScroll = appBarLayout.totalScrollRange
            // Example: range 400 and offset -360 give 0.9, so alpha = 1 - 0.1 × 5 = 0.5. Alpha
            // rises from 0 at 0.8 to 1 when fully collapsed. A zero range gives 0/0 = NaN, which
            // fails the check, so the title stays hidden.
            val percentage = Math.abs(offset.toFloat()) / maxScroll.toFloat()

            val fadeFactor = 5.0
            if (percentage > 0.8) {
                tvTitle.visibility = View.VISIBLE
                tvFocus.visibility = View.VISIBLE
                tvTitle.alpha = 1 - (1 - percentage) * fadeFactor.toFloat()
                tvFocus.alpha = 1 - (1 - percentage) * fadeFactor.toFloat()
            } else {
                tvTitle.visibility = View.GONE
                tvFocus.visibility = View.GONE
            }
        }
    }

    /**
     * Expands the header by setting the app bar behavior's offset straight to 0, with no
     * animation, so each profile starts at the top. Any other behavior type is left alone.
     */
    private fun coordinatorLayoutBackTop() {
        val layoutParams = appbarlayout.layoutParams as CoordinatorLayout.LayoutParams
        val behavior = layoutParams.behavior
        if (behavior is AppBarLayout.Behavior) {
            val top = behavior.topAndBottomOffset
            if (top != 0) {
                behavior.topAndBottomOffset = 0
            }
        }
    }

    /**
     * The background is set only when bgImage is non-null, so a null leaves ivBg showing its
     * previous image. The counts pass through NumUtils.numberFilter before display.
     */
    fun updateProfile(user: User) {
        coordinatorLayoutBackTop()
        // This must be stored before updateFollowState, which reads the field rather than the
        // parameter.
        this.user = user

        tvSign.text = user.sign
        user.bgImage?.let {
            FrescoHelper.setUriForAutoHeight(ivBg, it)
        }
        ivHead.setImageURI(user.avatar)
        tvNickname.text = user.nickName
        tvTitle.text = user.nickName
        val likeCountWithFilter = NumUtils.numberFilter(user.totalFavorited)
        val focusCountWithFilter = NumUtils.numberFilter(user.focusCount)
        val fansWithFilter = NumUtils.numberFilter(user.fansCount)

        tvGetLikeCount.text = likeCountWithFilter
        tvFocusCount.text = focusCountWithFilter
        tvFansCount.text = fansWithFilter

        // The follow button and tab labels are refreshed last, from the same user.
        updateFollowState()
        updateTabText(user)
    }

    /**
     * Other commands and non-User data are ignored, and null data returns early. The property is
     * initialized at construction, so it already exists when init registers it.
     */
    private val profileEventWrapper = Observer<EventWrapper> { wrapper ->
        if (wrapper.command == UPDATE_PROFILE) {
            val data = wrapper.data ?: return@Observer
            if (data is User) {
                updateProfile(data)

                // Both tab pages get the new uid, so each one follows the displayed user.
                fragments.forEach {
                    (it as UserWorkFragment).setUserId(data.uid)
                }
            }
        }
    }

    private fun initTabLayout() {
        val titles = arrayOf("作品", "喜欢")
        // Clearing keeps the list at two entries if the view is created again and this runs a
        // second time.
        fragments.clear()
        val workPage = UserWorkFragment().apply {
            // The two pages differ only by the PAGE_NAME argument, which is PAGE_WORK or
            // PAGE_LIKE.
            arguments = bundleOf(MyProfileFragment.PAGE_NAME to PAGE_WORK)
        }
        fragments.add(workPage)
        tabLayout.addTab(tabLayout.newTab().setText(titles[0]))

        val likePage = UserWorkFragment().apply {
            arguments = bundleOf(MyProfileFragment.PAGE_NAME to PAGE_LIKE)
        }
        fragments.add(likePage)
        tabLayout.addTab(tabLayout.newTab().setText(titles[1]))

        // Child fragment manager so the tab pages are owned by this fragment.
        pagerAdapter = CommPagerAdapter(childFragmentManager, fragments, titles)
        viewPager.adapter = pagerAdapter
        tabLayout.setupWithViewPager(viewPager)
    }

    private fun updateTabText(user: User) {
        // Indices 0 and 1 match the order of fragments. A missing tab returns null, and the safe
        // call skips it.
        val tabWork = tabLayout.getTabAt(0)
        tabWork?.text = "作品 ${user.workCount}"

        val tabLike = tabLayout.getTabAt(1)
        tabLike?.text = "喜欢 ${user.likeCount}"
    }

    private fun updateFollowState() {
        val user = this.user ?: return
        // The label and background reflect isFocused, so they stay in step with the action that
        // the next tap will send.
        if (user.isFocused) {
            tvAddfocus.text = "已关注"
            tvAddfocus.setBackgroundResource(R.drawable.shape_round_halfwhite)
        } else {
            tvAddfocus.text = "关注"
            tvAddfocus.setBackgroundResource(R.drawable.shape_round_red)
        }
    }

    override fun onResume() {
        super.onResume()
        // Nothing happens until the first profile has arrived. Each redraw also scrolls the header
        // back to expanded.
        user?.let {
            updateProfile(it)
        }
    }

    override fun onDestroy() {
        // Without removal the bus would keep a reference to this destroyed fragment.
        LiveEventBus.get<EventWrapper>(javaClass.simpleName).removeObserver(profileEventWrapper)
        super.onDestroy()
    }

    companion object {
        /**
         * Action codes passed to relationAction: 1 follows and 2 unfollows.
         */
        const val FOLLOW_USER = 1
        const val CANCEL_FOLLOW_USER = 2
        const val PAGE_WORK = "my_videos_page"
        const val PAGE_LIKE = "like_videos_page"
        /**
         * The command string that profileEventWrapper matches.
         */
        const val UPDATE_PROFILE = "update_profile_event"
        const val UPDATE_FOLLOW_STATE = "update_follw_state"
    }
}
