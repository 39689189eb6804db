/*
 * Declares a single load operation that takes no input and returns nothing.
 */
package com.miriria.great.hybrid

interface IHybridHandler {
    fun load()
}
