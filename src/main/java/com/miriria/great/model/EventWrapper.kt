/*
 * Pairs a command string with an optional payload of any type.
 */
package com.miriria.great.model

data class EventWrapper(

    val command: String,

    val data: Any?

) {

}
