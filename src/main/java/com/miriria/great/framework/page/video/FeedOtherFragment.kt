/*
 * Inflates a fixed layout and otherwise only logs each lifecycle callback under the class tag:
 * view creation, start, resume, pause, stop and destroy. Every callback calls super first, so
 * CommonPageFragment's own handling runs before the log line. The output shows when the fragment
 * is shown, hidden or destroyed.
 */
package com.miriria.great.framework.page.video

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.miriria.great.R
import com.miriria.great.framework.CommonPageFragment
import com.miriria.great.utils.Log
import com.miriria.great.utils.getTAG

class FeedOtherFragment : CommonPageFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Logged before inflation, so this entry appears even if inflating the layout fails.
        Log.d(getTAG(), "onCreateView")
        return inflater.inflate(R.layout.video_feed_other_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.d(getTAG(), "onViewCreated")
    }

    override fun onStart() {
        super.onStart()
        Log.d(getTAG(), "onStart")
    }

    override fun onResume() {
        super.onResume()
        Log.d(getTAG(), "onResume")
    }

    override fun onPause() {
        super.onPause()
        Log.d(getTAG(), "onPause")
    }

    override fun onStop() {
        super.onStop()
        Log.d(getTAG(), "onStop")
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(getTAG(), "onDestroy")
    }
}
