/*
 * Pairs a user id with its token for fetching the logged-in user's info.
 */
package com.miriria.great.framework.login

data class UserAccountAuthorityInfo(
    val id: Long,
    val token: String
)
