package com.miriria.great.utils

/**
 * Uses the runtime class, so subclasses and anonymous objects report their own (possibly empty)
 * simple name.
 */
val Any.TAG
    get() = this::class.java.simpleName
