package com.miriria.great.utils

/**
 * Uses the runtime class, so subclasses and anonymous objects report their own (possibly empty)
 * simple name.
 */
val Any.TAG
    get() = this::class.java.simpleName

/**
 * The callers' function form of TAG: `getTAG()` on a receiver, or `getTAG(any)`.
 */
@JvmName("tagOf")
fun Any.getTAG(any: Any = this): String = any.TAG
