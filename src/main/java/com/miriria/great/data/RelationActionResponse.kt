/*
 * Forwards a relation action to NetworkCenter, which adds the stored user token.
 */
package com.miriria.great.data

suspend fun relationActionResponse(toUserId: Long, actionType: Int): CommonResponse =
    NetworkCenter.relationAction(toUserId, actionType)
