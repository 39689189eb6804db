/*
 * Hosts a UserVideoListFragment in the frame layout and passes it the start position as the
 * "init_pos" argument.
 */
package com.miriria.great.framework.page.profile

import android.os.Bundle
import com.miriria.great.R
import com.miriria.great.framework.FAmeActivity
import com.miriria.great.framework.page.video.UserVideoListFragment
import com.miriria.great.utils.Log
import com.miriria.great.utils.TAG

class PlayListActivity : FAmeActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.play_list_layout)

        val args = Bundle()
        args.putInt("init_pos", initPos)
        Log.d(TAG, "onCreate")
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.framelayout,
                UserVideoListFragment::class.java,
                args
            )
            .commit()


    }

    companion object {
        /**
         * Shared static value read in onCreate, so callers must set it before starting this
         * activity; it keeps its last value for later launches.
         */
        var initPos: Int = 0
    }
}
