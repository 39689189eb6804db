/*
 * Entry point whose with wraps a load strategy in a new HybridLoaderBuilder; Hybrid itself cannot
 * be constructed.
 */
package com.miriria.great.hybrid

class Hybrid private constructor() {
    companion object {
        fun with(loadStrategy: ILoadStrategy): HybridLoaderBuilder {
            return HybridLoaderBuilder(loadStrategy)
        }
    }
}
