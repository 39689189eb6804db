package com.miriria.great.framework.login

/**
 * Validation state of the login form: the first failing field's message, or valid data.
 */
data class LoginFormState(
    val usernameError: Int? = null,
    val passwordError: Int? = null,
    val isDataValid: Boolean = false
)
