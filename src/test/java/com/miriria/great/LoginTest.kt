/*
 * Covers the login flow: the publish tab asking for login when logged out, LoginActivity's login
 * and register modes, server refusals, validation in LoginViewModel, and a login restored from
 * storage when the application starts. tapPublish and loginScreen open the two entry points,
 * submit fills the form and taps its button, and newAccount registers a fresh name so that tests
 * do not collide. Results are read from AppContextManager, from the toasts, and from the
 * activities the shadows record as started.
 */
package com.miriria.great

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.miriria.base.support.AppContextManager
import com.miriria.great.data.NetworkCenter
import com.miriria.great.framework.login.LoginActivity
import com.miriria.great.framework.login.LoginFormState
import com.miriria.great.framework.login.LoginViewModel
import com.miriria.great.publish.PublishActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    /**
     * The third child of the bottom tab bar is the publish entry.
     */
    private fun tapPublish(main: Activity) =
        main.findViewById<ViewGroup>(R.id.bottomTabLinearContainer).getChildAt(2).performClick()

    private fun loginScreen(): LoginActivity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    private fun LoginActivity.submit(name: String, password: String) {
        findViewById<EditText>(R.id.username).setText(name)
        findViewById<EditText>(R.id.password).setText(password)
        findViewById<Button>(R.id.login).performClick()
    }

    private fun newAccount(): String {
        useBackend()
        // System.nanoTime makes the name new on each run, so registering never meets an existing
        // name; "secret1" has seven characters, enough for the six-character rule.
        val name = "login" + System.nanoTime()
        await { NetworkCenter.registerUser(name, "secret1") }
        return name
    }

    @Test
    fun publishWhileLoggedOutOpensLoginAndGoesOnAfterIt() {
        val name = newAccount()
        logout()
        val main = launchApp().get()
        tapPublish(main)
        waitUntil("login requested") { shadowOf(main).peekNextStartedActivity() != null }
        val request = shadowOf(main).nextStartedActivity
        // Tapping publish while logged out starts LoginActivity instead of PublishActivity.
        assertEquals(LoginActivity::class.java.name, request.component!!.className)

        val login = Robolectric.buildActivity(LoginActivity::class.java, request).setup().get()
        login.findViewById<EditText>(R.id.username).setText(name)
        // With only five characters the form marks the password field and keeps the login button
        // disabled, before anything is sent.
        login.findViewById<EditText>(R.id.password).setText("12345")
        assertEquals("密码至少 6 位", login.findViewById<EditText>(R.id.password).error?.toString())
        assertFalse(login.findViewById<Button>(R.id.login).isEnabled)
        login.submit(name, "secret1")
        waitUntil("login finished") { login.isFinishing }
        assertEquals(LoginActivity.LOGIN_SUCCESS, shadowOf(login).resultCode)
        assertTrue(AppContextManager.isLogin)
        assertTrue(AppContextManager.userToken.isNotEmpty())
        // The logged-in user's nickname is the name the account was registered with, and the
        // welcome toast shows that name.
        assertEquals(name, AppContextManager.loginUserInfo!!.nickName)
        assertEquals("欢迎 $name", ShadowToast.getTextOfLatestToast())

        // Handing LOGIN_SUCCESS back to the main activity lets the held publish action go on and
        // start PublishActivity.
        shadowOf(main).receiveResult(request, shadowOf(login).resultCode, null)
        waitUntil("publish opened") { shadowOf(main).peekNextStartedActivity() != null }
        assertEquals(PublishActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun loginUtilRunsTheUnloggedBranchOnCancelAndTheActionAtOnceWhenLoggedIn() {
        useBackend()
        logout()
        val main = launchApp().get()
        tapPublish(main)
        waitUntil("login requested") { shadowOf(main).peekNextStartedActivity() != null }
        val request = shadowOf(main).nextStartedActivity
        // A cancelled login runs the branch for users who are not logged in: a toast, no activity
        // started, and after idling the fragment that asked for login is gone.
        shadowOf(main).receiveResult(request, Activity.RESULT_CANCELED, null)
        waitUntil("unlogged toast") { ShadowToast.getTextOfLatestToast() == "需要登陆后才能使用相机" }
        assertNull(shadowOf(main).nextStartedActivity)
        shadowOf(main.mainLooper).idle()
        assertNull((main as FragmentActivity).supportFragmentManager.findFragmentByTag(LoginActivity.LOGIN_REQUEST_FRAGMENT_TAG))

        // Once logged in, the same tap starts PublishActivity at once, without asking for login.
        loginNewUser("gate")
        tapPublish(main)
        shadowOf(main.mainLooper).idle()
        assertEquals(PublishActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun registerSwitchesTheModeAndLogsInASecondLater() {
        useBackend()
        logout()
        val login = loginScreen()
        val switch = login.findViewById<TextView>(R.id.switch_mode)
        fun labels() = listOf(R.id.login_main_title, R.id.login, R.id.switch_mode)
            .map { login.findViewById<TextView>(it).text.toString() }
        assertEquals(listOf("账号登录", "登录", "没有账号？去注册"), labels())
        switch.performClick()
        assertEquals(listOf("注册账号", "注册", "已有账号？去登录"), labels())
        // Three clicks from login mode in all: an odd number leaves the form in register mode.
        switch.performClick()
        switch.performClick()

        val name = "reg" + System.nanoTime()
        login.submit(name, "secret1")
        // The register toast comes while the activity is still open; the login that follows
        // finishes it with LOGIN_SUCCESS and puts the labels back in login mode.
        waitUntil("registered") { ShadowToast.getTextOfLatestToast() == "注册成功，正自动跳转登录..." }
        assertFalse(login.isFinishing)
        waitUntil("logged in") { login.isFinishing }
        assertEquals(LoginActivity.LOGIN_SUCCESS, shadowOf(login).resultCode)
        assertEquals(listOf("账号登录", "登录", "没有账号？去注册"), labels())
        assertEquals(name, AppContextManager.loginUserInfo!!.nickName)
        assertTrue(AppContextManager.isLogin)
    }

    @Test
    fun serverRefusalsShowItsMessageAndStayOnTheForm() {
        val name = newAccount()
        logout()
        val login = loginScreen()
        // For a wrong password the toast shows the backend's own message.
        login.submit(name, "wrong12")
        waitUntil("refused") { ShadowToast.getTextOfLatestToast() == "wrong username or password" }
        // In register mode, a name that already exists is refused with the backend's message.
        login.findViewById<TextView>(R.id.switch_mode).performClick()
        login.submit(name, "secret1")
        waitUntil("refused") { ShadowToast.getTextOfLatestToast() == "username $name is taken" }
        // Clearing the toasts first means the next wait can only be met by a new toast from the
        // Done action.
        ShadowToast.reset()
        // The keyboard's Done action on the password field submits the form just as the button
        // does.
        login.findViewById<EditText>(R.id.password).onEditorAction(EditorInfo.IME_ACTION_DONE)
        waitUntil("refused on Done") { ShadowToast.getTextOfLatestToast() == "username $name is taken" }
        // After the three refusals the screen stays open and no login state is left behind: the
        // flag is false and the token is empty.
        assertFalse(login.isFinishing)
        assertFalse(AppContextManager.isLogin)
        assertEquals("", AppContextManager.userToken)
    }

    @Test
    fun validationReportsTheFirstFailingField() {
        val vm = LoginViewModel()
        fun state(name: String, password: String): LoginFormState {
            vm.loginDataChanged(name, password)
            // Each call validates the given pair and returns the state this produced, so every
            // assertion sees only its own input.
            return vm.getLoginFormState().value!!
        }
        // The username is checked first: with both fields bad, only usernameError is set. "bob@"
        // and a blank name are both refused.
        assertEquals(LoginFormState(usernameError = R.string.invalid_username), state("bob@", "123"))
        assertEquals(LoginFormState(usernameError = R.string.invalid_username), state("  ", "secret1"))
        // A valid username with a five-character password fails on the password alone.
        assertEquals(LoginFormState(passwordError = R.string.invalid_password), state("bob@example.com", "12345"))
        assertEquals(LoginFormState(isDataValid = true), state("bob@example.com", "123456"))
        // Both an e-mail address and a plain name pass when the password has six characters.
        assertEquals(LoginFormState(isDataValid = true), state("bob", "123456"))
    }

    @Test
    fun applicationRestoresLoginFromStoredUserOnly() {
        useBackend()
        val store = RuntimeEnvironment.getApplication().getSharedPreferences("private_data_store", Context.MODE_PRIVATE)
        // A stored user JSON under this key in the "private_data_store" preferences is enough for
        // the next onCreate to set isLogin.
        store.edit().putString("logined_user_info", """{"id":7,"name":"kept"}""").commit()
        AppContextManager.isLogin = false
        RuntimeEnvironment.getApplication().onCreate()
        assertTrue(AppContextManager.isLogin)
        // After logout the second onCreate leaves isLogin false: nothing is left in the store for
        // it to restore.
        logout()
        RuntimeEnvironment.getApplication().onCreate()
        assertFalse(AppContextManager.isLogin)
    }
}
