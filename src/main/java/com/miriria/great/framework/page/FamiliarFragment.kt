/*
 * A page with no behaviour of its own: it only inflates the layout the feed's other page uses.
 */
package com.miriria.great.framework.page

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.miriria.great.R
import com.miriria.great.framework.CommonPageFragment

/**
 * 朋友: a plain page, like the feed's 其它 page.
 */
class FamiliarFragment : CommonPageFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.video_feed_other_fragment, container, false)
    }
}
