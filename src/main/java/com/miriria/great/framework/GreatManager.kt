/*
 * Keeps one process-wide cache of Great objects keyed by gid text and applies follow, like and
 * comment count changes to cached items and to the logged-in user record. update merges a newly
 * seen Great into the cached instance, so callers end up sharing one object. The count methods
 * then walk the cache and copy the author totals onto every cached Great whose author has the same
 * uid. Get the instance through get().
 */
package com.miriria.great.framework

import com.miriria.base.support.AppContextManager
import com.miriria.base.support.model.User
import com.miriria.great.model.Great
import java.util.concurrent.ConcurrentHashMap

class GreatManager private constructor() {

    private val greatsCache = ConcurrentHashMap<String, Great>()

    fun update(great: Great): Great {
        var newGreat = great
        val old = greatsCache[newGreat.gid.toString()]
        // If an unequal entry already exists, it takes in the new data and stays cached, so
        // references held elsewhere see the change. An equal or unseen Great is stored exactly as
        // passed.
        if (old != null && old != newGreat) {
            old.update(newGreat)
            newGreat = old
        }
        greatsCache[newGreat.gid.toString()] = newGreat
        return newGreat
    }

    fun updateFollowStatus(user: User, followAction: Boolean) {
        val delta = if (followAction) 1 else -1
        // The passed user is changed first, for example fansCount 10 becoming 11 on follow. That
        // new total is then copied to each cached author with the same uid.
        user.fansCount += delta
        greatsCache.entries
            .filter { it.value.author != null && it.value.author!!.uid == user.uid }
            .forEach {
                it.value.author?.isFocused = followAction
                it.value.author?.fansCount = user.fansCount
            }
        // The logged-in user's focusCount moves by the same delta.
        val loginUserInfo = AppContextManager.loginUserInfo
        loginUserInfo?.run { focusCount += delta }
        // Written back even when null, since the run block is skipped but this call is not.
        AppContextManager.loginUserInfo = loginUserInfo

    }


    fun updateFollowStatus(great: Great, followAction: Boolean) {
        val user = great.author ?: return
        updateFollowStatus(user, followAction)
    }


    fun updateFavorite(great: Great, isFavorite: Boolean) {
        great.isLiked = isFavorite
        val delta = if (isFavorite) 1 else -1

        great.likeCount = great.likeCount + delta

        val user = great.author ?: return

        // The total is computed once from this great's author, for example 5 + 1 = 6, and written
        // to every cached author with that uid.
        val totalFavorited = user.totalFavorited + delta

        greatsCache.entries.filter { it.value.author != null && it.value.author!!.uid == user.uid }
            .forEach {
                it.value.author?.totalFavorited = totalFavorited
            }


        val loginUserInfo = AppContextManager.loginUserInfo
        loginUserInfo?.let { it.likeCount += delta }
        AppContextManager.loginUserInfo = loginUserInfo

    }

    /**
     * increaseNum may be negative. As with likes, the author total is taken from great.author and
     * copied to each cached Great by the same author.
     */
    fun updateComment(great: Great, increaseNum: Int) {
        great.commentCount += increaseNum
        val user = great.author ?: return
        val totalComment = user.commentCount + increaseNum

        greatsCache.entries.filter { it.value.author != null && it.value.author!!.uid == user.uid }
            .forEach {
                it.value.author?.commentCount = totalComment
            }

    }

    companion object {
        private var instance: GreatManager? = null
        private val lock = Object()

        /**
         * Uses double-checked creation under lock, so the first call builds the single instance.
         */
        fun get(): GreatManager {
            if (instance == null) {
                synchronized(lock) {
                    if (instance == null) {
                        instance = GreatManager()
                    }
                }
            }
            return instance!!
        }

    }

}
