/*
 * Holds a user id and a previous-message time, both as Long values.
 */
package com.miriria.great.data

data class MsgRequestData(
    val userId: Long,
    val preMsgTime: Long
) {
}
