/*
 * Load types a strategy can report; VIEW is the only one.
 */
package com.miriria.great.hybrid

enum class HybridLoadType {
    VIEW
}
