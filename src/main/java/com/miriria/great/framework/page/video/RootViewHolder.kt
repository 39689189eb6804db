/*
 * Binds one Great to a page's shared controls and keeps them in step with like and follow actions.
 * onBind stores the Great and draws cover, author and text, while onSelect and onUnSelect hand the
 * selected Great to the activity's comment page. The fragment's resume state is forwarded to
 * onResume and onPause. Like and follow pass through LoginUtil, then a request on the fragment's
 * RequestNetViewModel; on success GreatManager records the change and updateState redraws counts
 * and the follow button. Subclasses fill in onResume, onPause and onPlayStateChange.
 */
package com.miriria.great.framework.page.video

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.facebook.drawee.view.SimpleDraweeView
import com.miriria.base.support.AppContextManager
import com.miriria.great.R
import com.miriria.great.data.RequestNetViewModel
import com.miriria.great.framework.GreatManager
import com.miriria.great.framework.comment.CommentPageFragment
import com.miriria.great.framework.comment.CommentPageParams
import com.miriria.great.framework.login.LoginUtil
import com.miriria.great.model.Great
import com.miriria.great.utils.AutoLinkHerfManager
import com.miriria.great.utils.NumUtils
import com.miriria.great.utils.autolinktextview.AutoLinkTextView

/**
 * One page of a vertical list: cover, author, title, like, comment and follow. Subclasses add
 * what the page plays or shows.
 */
open class RootViewHolder(val fragment: Fragment, itemView: View) : BaseViewHolder(itemView) {

    /**
     * Null until the first onBind; like, follow and updateState do nothing while it is null.
     */
    var great: Great? = null

    val rootView: RelativeLayout = itemView.findViewById(R.id.video_root_view)
    val coverImage: SimpleDraweeView = itemView.findViewById(R.id.iv_cover)
    val ivPlay: ImageView = itemView.findViewById(R.id.iv_play)
    private val ivHead: SimpleDraweeView = itemView.findViewById(R.id.iv_head)
    private val ivFocus: ImageView = itemView.findViewById(R.id.iv_focus)
    private val ivLike: ImageView = itemView.findViewById(R.id.iv_like)
    private val tvLikeCount: TextView = itemView.findViewById(R.id.tv_likecount)
    private val ivComment: ImageView = itemView.findViewById(R.id.iv_comment)
    private val tvCommentCount: TextView = itemView.findViewById(R.id.tv_commentcount)
    private val tvNickname: TextView = itemView.findViewById(R.id.tv_nickname)
    private val tvContent: AutoLinkTextView = itemView.findViewById(R.id.tv_content)

    /**
     * Scoped to the fragment, so all holders of one fragment share a single RequestNetViewModel.
     */
    private val netViewModel = ViewModelProvider(fragment)[RequestNetViewModel::class.java]

    /**
     * Each holder adds its own observer, so every holder of the fragment gets each resume and
     * pause, not only the selected one; viewLifecycleOwner requires the fragment's view to exist
     * when a holder is built.
     */
    init {
        // The fragment's pause and resume reach its pages.
        ViewModelProvider(fragment)[FragmentLifeStateViewModel::class.java].onResume
            .observe(fragment.viewLifecycleOwner) { resumed ->
                if (resumed == true) onResume() else onPause()
            }
        // A tap anywhere on the page body goes to onPlayStateChange, which does nothing in this
        // class.
        rootView.setOnClickListener { onPlayStateChange() }
        ivLike.setOnClickListener { onLikeClick() }
        // The comment page learns which Great to show from onSelect, not from this click.
        ivComment.setOnClickListener { CommentPageFragment.show(fragment.requireActivity()) }
        ivFocus.setOnClickListener { onFollowClick() }
    }

    /**
     * Subclasses call this first, since it sets great; showing the cover and hiding the play icon
     * clears a recycled holder's last state.
     */
    open fun onBind(great: Great) {
        this.great = great
        coverImage.visibility = View.VISIBLE
        ivPlay.visibility = View.GONE
        coverImage.setImageURI(great.coverUrl)
        ivHead.setImageURI(great.author?.avatar)
        tvNickname.text = great.author?.nickName
        AutoLinkHerfManager.setContent(great.getContent(), tvContent)
        updateState()
    }

    /**
     * great stays set after unbinding.
     */
    open fun onUnBind() {
        coverImage.visibility = View.VISIBLE
        ivPlay.visibility = View.GONE
    }

    /**
     * Redraws from the Great in case its fields changed since onBind, then passes it to the
     * comment page.
     */
    open fun onSelect() {
        updateState()
        CommentPageFragment.onSelect(fragment.requireActivity(), CommentPageParams(great))
    }

    open fun onUnSelect() {
        CommentPageFragment.onUnSelect(fragment.requireActivity())
    }

    open fun onResume() {}

    open fun onPause() {}

    /**
     * A tap on the page.
     */
    open fun onPlayStateChange() {}

    /**
     * Like state and counts, and the follow button, which shows only for another user's page
     * that is not followed yet.
     */
    private fun updateState() {
        // The mutable field cannot be smart-cast, so a non-null local copy is taken.
        val great = great ?: return
        ivLike.isSelected = great.isLiked
        tvLikeCount.text = NumUtils.numberFilter(great.likeCount)
        tvCommentCount.text = NumUtils.numberFilter(great.commentCount)
        val author = great.author
        // Own page (author uid equals the logged-in uid) or already followed hides it; with no one
        // logged in the uid check is false, so an unfollowed author's button shows.
        ivFocus.visibility =
            if (author == null || author.isFocused || author.uid == AppContextManager.loginUserInfo?.uid) View.GONE
            else View.VISIBLE
    }

    private fun onLikeClick() {
        // The first lambda only shows the must-log-in toast; the trailing one sends the request.
        LoginUtil.requestLogin(fragment, {
            Toast.makeText(fragment.context, "登录后才能点赞", Toast.LENGTH_SHORT).show()
        }) {
            val great = great ?: return@requestLogin
            // The new state is fixed here, so the success path stores exactly what was requested:
            // a liked Great sends CANCEL_FAVORITE, an unliked one FAVORITE.
            val like = !great.isLiked
            val actionType =
                if (like) FeedRecommendFragment.FAVORITE else FeedRecommendFragment.CANCEL_FAVORITE
            netViewModel.favoriteVideo(great.gid, actionType) {
                // A non-zero code shows the response's msg and leaves the local like state
                // unchanged.
                if (it.code != 0) {
                    Toast.makeText(fragment.context, it.msg, Toast.LENGTH_SHORT).show()
                    return@favoriteVideo
                }
                // Local state changes only after success, through GreatManager, then updateState
                // redraws from this.great.
                GreatManager.get().updateFavorite(great, like)
                updateState()
            }
        }
    }

    private fun onFollowClick() {
        LoginUtil.requestLogin(fragment, {
            Toast.makeText(fragment.context, "登录后方能点击关注", Toast.LENGTH_SHORT).show()
        }) {
            val great = great ?: return@requestLogin
            val author = great.author ?: return@requestLogin
            // Only following is sent; there is no unfollow path, because updateState hides the
            // button once the author is followed.
            netViewModel.relationAction(author.uid, FeedRecommendFragment.FOLLOW_USER) {
                if (it.code != 0) {
                    Toast.makeText(fragment.context, it.msg, Toast.LENGTH_SHORT).show()
                    return@relationAction
                }
                // updateState then hides the follow button if the author is now marked followed.
                GreatManager.get().updateFollowStatus(great, true)
                updateState()
            }
        }
    }
}
