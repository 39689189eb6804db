/*
 * Shows text in an AutoLinkTextView with hashtags, mentions and URLs made clickable, and logs taps
 * on hashtags and mentions.
 */
package com.miriria.great.utils

import android.text.TextUtils
import android.util.Log
import android.view.View
import com.miriria.great.utils.autolinktextview.AutoLinkMode
import com.miriria.great.utils.autolinktextview.AutoLinkTextView

object AutoLinkHerfManager {

    fun setContent(content: String?, autoLinkTextView: AutoLinkTextView) {
        val contentStr: CharSequence? = content
        // Null or empty content returns early, leaving the view's visibility and previous text
        // unchanged.
        if (TextUtils.isEmpty(contentStr)) return
        autoLinkTextView.visibility = View.VISIBLE
        // Link modes are set before the text is assigned.
        autoLinkTextView.addAutoLinkMode(
            AutoLinkMode.MODE_HASHTAG,
            AutoLinkMode.MODE_MENTION,
            AutoLinkMode.MODE_URL
        )
        autoLinkTextView.text = contentStr
        autoLinkTextView.setAutoLinkOnClickListener { autoLinkMode, matchedText ->
            when (autoLinkMode) {
                AutoLinkMode.MODE_HASHTAG -> Log.i("minfo", "话题 $matchedText")
                AutoLinkMode.MODE_MENTION -> Log.i("minfo", "at $matchedText")
                else -> {
                }
            }
        }
    }
}
