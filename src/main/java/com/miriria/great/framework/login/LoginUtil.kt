/*
 * Runs an action only once the user is logged in, starting from an activity or a fragment. If the
 * app context reports no login, it adds a hidden container to the window decor view and puts a
 * helper fragment in it. Once that add commits, the fragment's result launcher opens
 * LoginActivity. When the result arrives, the success or failure callback runs, and then the
 * fragment and the container are removed. If the user is already logged in, the success callback
 * runs at once.
 */
package com.miriria.great.framework.login

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContract
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.miriria.base.support.AppContextManager
import com.miriria.great.R
import com.miriria.great.framework.FAmeFragment
import com.miriria.great.utils.Log

object LoginUtil {

    /**
     * 发起登录请求
     * @param unLoginAction 登录失败或取消回调
     * @param afterLoginAction 登录成功回调
     * @return true: 已经登录, 直接回调afterLoginAction; false: 未登录, 将发起登录请求
     */
    fun requestLogin(
        fragment: Fragment, unLoginAction: (() -> Unit)? = null,
        afterLoginAction: (() -> Unit)? = null
    ): Boolean {
        // Delegates to the activity overload; requireActivity throws if the fragment is not
        // attached.
        return requestLogin(fragment.requireActivity(), unLoginAction, afterLoginAction)
    }

    /**
     * 发起登录请求
     * @param unLoginAction 登录失败或取消回调
     * @param afterLoginAction 登录成功回调
     * @return true: 已经登录, 直接回调afterLoginAction; false: 未登录, 将发起登录请求
     */
    fun requestLogin(
        activity: FragmentActivity, unLoginAction: (() -> Unit)? = null,
        afterLoginAction: (() -> Unit)? = null
    ): Boolean {
        if (!AppContextManager.isLogin) {
            // The input is ignored; the intent always targets LoginActivity from the captured
            // activity rather than the passed context.
            val contract = object : ActivityResultContract<Any?, LoginResultData>() {
                override fun createIntent(context: Context, input: Any?): Intent {
                    return Intent(activity, LoginActivity::class.java)
                }

                override fun parseResult(resultCode: Int, intent: Intent?): LoginResultData {
                    // Only LOGIN_SUCCESS counts as logged in; cancel or any other code goes to
                    // unLoginAction.
                    return LoginResultData(resultCode == LoginActivity.LOGIN_SUCCESS, null)
                }

            }
            // Runs exactly one of the two callbacks, then removes the helper fragment and
            // container so the next request starts fresh.
            val resultCall = ActivityResultCallback<LoginResultData> {
                if (it.isLogined) {
                    afterLoginAction?.invoke()
                } else {
                    unLoginAction?.invoke()
                }
                val rootView = (activity.window.decorView as ViewGroup)
                val loginFragmentContainer = rootView.findViewById<ViewGroup>(R.id.request_login_fragment)
                activity.supportFragmentManager.findFragmentByTag(LoginActivity.LOGIN_REQUEST_FRAGMENT_TAG)?.also {
                    // Removed through a transaction, as it was added; fragments is only a copy.
                    activity.supportFragmentManager.beginTransaction().remove(it).commitAllowingStateLoss()
                    Log.d("LoginUtil", "remove success")
                }
                loginFragmentContainer?.let { rootView.removeView(it) }
            }
            val requestLoginFragment = FAmeFragment()
            // Registered before the fragment is added, because the result API requires
            // registration before the fragment is created.
            val launcher = requestLoginFragment.registerForActivityResult(contract, resultCall)

            // Hidden container in the decor view that hosts the helper fragment
            val rootView = (activity.window.decorView as ViewGroup)
            // Reuses an existing container so that repeated requests do not stack several views
            // with the same id.
            if (rootView.findViewById<ViewGroup>(R.id.request_login_fragment) == null) {
                rootView.addView(FrameLayout(activity).apply {
                    visibility = View.GONE
                    id = R.id.request_login_fragment
                    setBackgroundColor(Color.GREEN)
                })
            }
            // Launching inside runOnCommit makes sure the fragment is attached first;
            // commitAllowingStateLoss still commits after the activity has saved its state.
            activity.supportFragmentManager.beginTransaction()
                .add(R.id.request_login_fragment, requestLoginFragment, LoginActivity.LOGIN_REQUEST_FRAGMENT_TAG)
                .runOnCommit {
                    launcher.launch(null)
                }.commitAllowingStateLoss()
            // False means the login is pending; the callbacks fire later from resultCall.
            return false
        }
        afterLoginAction?.invoke()
        return true
    }

}
