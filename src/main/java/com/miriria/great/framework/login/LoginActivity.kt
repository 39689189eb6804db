/*
 * Drives a screen that toggles between signing in and registering, passing the form to
 * LoginViewModel and reacting to the LiveData it publishes. Edits re-validate the form; the button
 * or the keyboard's Done key sends a login or register request depending on the page mode. A
 * successful login or registration stores the returned token in AppContextManager and fetches the
 * user's profile. A successful profile fetch marks the app as logged in, returns LOGIN_SUCCESS to
 * the caller and closes the screen. All observers are registered in onCreate before the page mode
 * is first set.
 */
package com.miriria.great.framework.login

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.githang.statusbar.StatusBarCompat
import com.miriria.base.support.AppContextManager
import com.miriria.great.R

class LoginActivity : AppCompatActivity() {

    private lateinit var loginViewModel: LoginViewModel
    private lateinit var pageMainTitle: TextView
    private lateinit var username: EditText
    private lateinit var password: EditText
    private lateinit var login: Button
    private lateinit var switchModeTv: TextView
    private lateinit var loading: ProgressBar

    companion object {
        const val LOGIN_REQUEST_FRAGMENT_TAG = "login_request_fragment_tag"
        /**
         * LOGIN and REGISTER are page-mode values, separate from the result codes below, which is
         * why REGISTER and LOGIN_SUCCESS can share the value 1.
         */
        const val LOGIN = 0
        const val REGISTER = 1
        /**
         * LOGIN_SUCCESS is passed to setResult; LOGIN_FAILED (0) is compared with server response
         * codes, where 0 is the value that lets each flow continue.
         */
        const val LOGIN_SUCCESS = 1
        const val LOGIN_FAILED = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        StatusBarCompat.setStatusBarColor(window,Color.WHITE,true)
        findViewById<View>(R.id.iv_close).setOnClickListener { finish() }

        username = findViewById(R.id.username)
        password = findViewById(R.id.password)
        login = findViewById(R.id.login)
        loading = findViewById(R.id.loading)
        pageMainTitle = findViewById(R.id.login_main_title)
        switchModeTv = findViewById(R.id.switch_mode)

        loginViewModel = ViewModelProvider(this)
            .get(LoginViewModel::class.java)

        // A null state is ignored. Each field's error is only set when the state carries one and
        // is never cleared here.
        loginViewModel.getLoginFormState().observe(this, Observer {
            val loginState = it ?: return@Observer

            // disable login button unless both username / password is valid
            login.isEnabled = loginState.isDataValid

            if (loginState.usernameError != null) {
                username.error = getString(loginState.usernameError)
            }
            if (loginState.passwordError != null) {
                password.error = getString(loginState.passwordError)
            }
        })

        loginViewModel.getPageMode().observe(this, Observer {
            // A null mode gets the same texts as login mode.
            if (it == null) {
                pageMainTitle.text = resources.getString(R.string.login_page_main_title)
                login.text = resources.getString(R.string.login)
                switchModeTv.text = resources.getString(R.string.register_new_account)
                return@Observer
            }
            when (it) {
                REGISTER -> {
                    pageMainTitle.text = resources.getString(R.string.register_page_main_title)
                    login.text = resources.getString(R.string.register)
                    switchModeTv.text = resources.getString(R.string.login_exist_account)

                }
                else -> {
                    pageMainTitle.text = resources.getString(R.string.login_page_main_title)
                    login.text = resources.getString(R.string.login)
                    switchModeTv.text = resources.getString(R.string.register_new_account)
                }
            }
        })

        observeLoginLogic()
        observeRegisterLogic()

        // Each edit in either field sends both fields' current text, so validation always sees the
        // full pair.
        username.afterTextChanged {
            loginViewModel.loginDataChanged(
                username.text.toString(),
                password.text.toString()
            )
        }

        password.apply {
            afterTextChanged {
                loginViewModel.loginDataChanged(
                    username.text.toString(),
                    password.text.toString()
                )
            }

            setOnEditorActionListener { _, actionId, _ ->
                when (actionId) {
                    // The Done action sends the request of the page mode, as the button does, but
                    // does not show the spinner.
                    EditorInfo.IME_ACTION_DONE ->
                        if (loginViewModel.getPageMode().value == LOGIN) loginViewModel.login(
                            username.text.toString(),
                            password.text.toString()
                        ) else loginViewModel.register(username.text.toString(), password.text.toString())
                }
                // Returning false leaves the action unconsumed, so the system's default Done
                // handling still runs.
                false
            }

            login.setOnClickListener {
                loading.visibility = View.VISIBLE
                // The else branch covers REGISTER and also a null mode, so with no mode set the
                // button registers.
                when (loginViewModel.getPageMode().value) {
                    LOGIN -> {
                        // 登录账户
                        loginViewModel.login(username.text.toString(), password.text.toString())
                    }
                    else -> {
                        // 注册账户
                        loginViewModel.register(username.text.toString(), password.text.toString())
                    }
                }
            }
            switchModeTv.setOnClickListener {
                // A null mode switches to REGISTER, like login mode does.
                when (loginViewModel.getPageMode().value) {
                    REGISTER -> loginViewModel.getPageMode().value = LOGIN
                    else -> loginViewModel.getPageMode().value = REGISTER
                }
            }
            // Runs after every observer is registered, so the texts update immediately. A
            // recreated activity also starts in login mode, even if the retained view model held
            // register mode.
            loginViewModel.getPageMode().value = LOGIN
        }
    }

    // 登录逻辑
    private fun observeLoginLogic() {
        // it.getOrNull() gives null for a failed Result, which is reported as a network error.
        loginViewModel.getLoginResult().observe(this@LoginActivity, Observer {
            loading.visibility = View.GONE
            val loginResponse = it.getOrNull()
            when {
                loginResponse == null -> {
                    showLoginFailed("网络请求失败，请检查网络！")
                }
                // Any code other than 0 is reported with the server's message, or a default text
                // when msg is null.
                loginResponse.code != LOGIN_FAILED -> {
                    showLoginFailed(loginResponse.msg ?: "登录失败")
                }
                else -> {
                    // The token must be stored before the profile request, which receives the same
                    // uid and token.
                    AppContextManager.userToken = loginResponse.token
                    loginViewModel.refreshLoggedUserInfo(loginResponse.uid, loginResponse.token)
                }
            }
        })

        // Shared by the login and register flows, since both end in refreshLoggedUserInfo.
        loginViewModel.getLoggedUserInfo().observe(this@LoginActivity, Observer {
            loading.visibility = View.GONE
            val userInfoResponse = it.getOrNull()
            when {
                userInfoResponse == null -> {
                    showLoginFailed("网络请求失败，请检查网络！")
                }
                userInfoResponse.code == LOGIN_FAILED -> {
                    // The welcome toast only appears when both the user and the nickname are
                    // non-null, but the user is stored either way.
                    userInfoResponse.user?.nickName?.let { nickName ->
                        updateUiWithUser(nickName)
                    }
                    AppContextManager.loginUserInfo = userInfoResponse.user
                    AppContextManager.isLogin = true
                    // The result is set before finish() so the caller receives LOGIN_SUCCESS (1).
                    this.setResult(LOGIN_SUCCESS);
                    finish()
                }
                else -> {
                    showLoginFailed(userInfoResponse.msg ?: "拉取用户信息失败")
                }
            }
        })
    }

    // 注册逻辑
    private fun observeRegisterLogic() {
        loginViewModel.getRegisterResult().observe(this@LoginActivity, Observer {
            loading.visibility = View.GONE
            val response = it.getOrNull()
            when {
                response == null -> {
                    showLoginFailed("网络请求失败，请检查网络！")
                }
                // Same rule as login: only code 0 continues.
                response.code != LOGIN_FAILED -> {
                    showLoginFailed(response.msg ?: "注册账户失败")
                }
                else -> {
                    // The success notice reuses the failure toast helper, only for its short
                    // centred toast.
                    showLoginFailed("注册成功，正自动跳转登录...")
                    // After one second the page switches to login mode and the new account's token
                    // and uid go through the same profile fetch as a login, which closes the
                    // screen on success.
                    Handler(mainLooper).postDelayed({
                        loginViewModel.getPageMode().value = LOGIN
                        AppContextManager.userToken = response.token
                        loginViewModel.refreshLoggedUserInfo(response.uid, response.token)
                    }, 1000)
                }
            }
        })
    }

    /**
     * The toast is built on the application context, so it still shows after finish() closes this
     * activity.
     */
    private fun updateUiWithUser(displayName: String) {
        val welcome = getString(R.string.welcome)
        Toast.makeText(
            applicationContext,
            "$welcome $displayName",
            Toast.LENGTH_LONG
        ).apply {
            setGravity(Gravity.CENTER, 0, 0)
            show()
        }

    }

    /**
     * Shows a short toast centred on screen with no offset; it is used for failures and for the
     * registration notice.
     */
    private fun showLoginFailed(errorString: String) {
        Toast.makeText(
            applicationContext,
            errorString,
            Toast.LENGTH_SHORT
        ).apply {
            setGravity(Gravity.CENTER, 0, 0)
            show()
        }
    }
}
