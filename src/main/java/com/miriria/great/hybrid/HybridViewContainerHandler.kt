/*
 * Implements IHybridHandler, whose single load method takes no arguments and returns nothing.
 */
package com.miriria.great.hybrid

class HybridViewContainerHandler : IHybridHandler {
    override fun load() {
    }
}
