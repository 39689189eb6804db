/*
 * Holds the login outcome; LoginUtil sets isLogined from the result code and always passes null
 * data.
 */
package com.miriria.great.framework.login

data class LoginResultData(
    var isLogined: Boolean,
    var data: Any?
)
