package com.miriria.great

import android.os.Bundle
import android.widget.FrameLayout
import com.miriria.great.framework.FAmeActivity
import com.miriria.great.framework.FAmeFragment
import com.miriria.great.framework.HomePageActivtyUIIniter

/**
 * Launcher: the root pager in root_container, and the splash above it in splash_container.
 */
class MainActivity : FAmeActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply {
            addView(FrameLayout(context).apply { id = R.id.root_container })
            addView(FrameLayout(context).apply { id = R.id.splash_container })
        })
        // Only on a fresh start. After recreation the fragment manager restores both pages itself,
        // and adding them again would stack duplicates.
        if (savedInstanceState == null) {
            HomePageActivtyUIIniter.initRootFragment(this)
            HomePageActivtyUIIniter.initSplashFragment(this)
        }
    }

    /**
     * The pages get the back press first; only when none takes it does the activity handle it.
     */
    override fun onBackPressed() {
        // any stops at the first page that takes the press, so later pages are not asked.
        val intercepted = supportFragmentManager.fragments
            .filterIsInstance<FAmeFragment>()
            .any { it.shouldInterceptBack() }
        if (!intercepted) {
            super.onBackPressed()
        }
    }
}
