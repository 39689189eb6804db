/*
 * Puts the root and splash fragments into their activity containers through replace transactions
 * and returns each new fragment to the caller.
 */
package com.miriria.great.framework

import com.miriria.great.R

object HomePageActivtyUIIniter {

    fun initRootFragment(activity: FAmeActivity): FAmeFragment {
        val initRootFragment = MainRootFragment()
        // commit schedules the transaction, so the returned fragment may not be attached yet.
        activity.supportFragmentManager.beginTransaction()
            .replace(R.id.root_container, initRootFragment).commit()
        return initRootFragment
    }

    fun initSplashFragment(activity: FAmeActivity): FAmeFragment {
        val fragment = SplashFragment()
        activity.supportFragmentManager.beginTransaction()
            .replace(R.id.splash_container, fragment).commit()
        return fragment
    }


}
