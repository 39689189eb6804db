package com.miriria.great.framework.login

/**
 * Name and password the user typed, for login or register.
 */
data class UserAccountInfo(
    val username: String,
    val password: String
)
