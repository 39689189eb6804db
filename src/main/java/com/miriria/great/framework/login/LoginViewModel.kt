/*
 * Backs the login page. Each request method stores its inputs in a private LiveData, and a
 * switchMap turns that value into a repository call whose LiveData the matching getter exposes. A
 * new login, register or refresh therefore replaces the previous source. loginDataChanged checks
 * the form fields and publishes a single LoginFormState.
 */
package com.miriria.great.framework.login

import android.util.Patterns

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import com.miriria.great.R
import com.miriria.great.data.user.UserAccountResponse
import com.miriria.great.data.user.UserInfoResponse

import kotlin.Result

class LoginViewModel : ViewModel() {

    private val pageMode = MutableLiveData<Int>()
    private val loginUserData = MutableLiveData<UserAccountInfo>()
    private val registerUserData = MutableLiveData<UserAccountInfo>()
    private val loggedUserData = MutableLiveData<UserAccountAuthorityInfo>()
    private val _loginForm = MutableLiveData<LoginFormState>()
    private val loginFormState: LiveData<LoginFormState> = _loginForm

    /**
     * switchMap calls the repository only while loginResult has an active observer, so setting
     * loginUserData with no observer on getLoginResult sends no request.
     */
    private val loginResult = Transformations.switchMap(loginUserData) {
        LoginRepository.loginUser(it.username, it.password)
    }
    private val registerResult = Transformations.switchMap(registerUserData) {
        LoginRepository.registerUser(it.username, it.password)
    }

    private val loggedUserInfo = Transformations.switchMap(loggedUserData) {
        LoginRepository.getLoggedUserInfo(it.id, it.token)
    }

    /**
     * Returned as mutable so the page can set its mode directly.
     */
    fun getPageMode(): MutableLiveData<Int> {
        return pageMode
    }

    fun getLoginFormState(): LiveData<LoginFormState> {
        return loginFormState
    }

    fun getLoginResult(): LiveData<Result<UserAccountResponse>> {
        return loginResult
    }

    fun getRegisterResult(): LiveData<Result<UserAccountResponse>> {
        return registerResult
    }

    fun getLoggedUserInfo(): LiveData<Result<UserInfoResponse>> {
        return loggedUserInfo
    }

    fun login(username: String, password: String) {
        loginUserData.value = UserAccountInfo(username, password)
    }

    fun register(username: String, password: String) {
        registerUserData.value = UserAccountInfo(username, password)
    }

    fun refreshLoggedUserInfo(uid: Long, token: String) {
        loggedUserData.value = UserAccountAuthorityInfo(uid, token)
    }

    fun loginDataChanged(username: String, password: String) {
        // Only the first failing field is reported; for example, a blank username with a short
        // password yields only the username error.
        if (!isUserNameValid(username)) {
            _loginForm.value =
                LoginFormState(usernameError = R.string.invalid_username)
        } else if (!isPasswordValid(password)) {
            _loginForm.value =
                LoginFormState(passwordError = R.string.invalid_password)
        } else {
            _loginForm.value =
                LoginFormState(isDataValid = true)
        }
    }

    private fun isUserNameValid(username: String): Boolean {
        // Input containing '@' must match a full email address; any other non-blank text passes,
        // for example "a b".
        return if (username.contains('@')) {
            Patterns.EMAIL_ADDRESS.matcher(username).matches()
        } else {
            username.isNotBlank()
        }
    }

    private fun isPasswordValid(password: String): Boolean {
        // Requires at least six characters: "12345" fails and "123456" passes.
        return password.length > 5
    }

}
