/*
 * Two root-level page names, each with a lowercase toString key like the other BaseNameEnum enums.
 */
package com.miriria.great.framework.page

enum class MainRootNameEnum :
    BaseNameEnum {
    PAGE_MAIN {
        override fun toString(): String {
            return "page_main"
        }
    },
    PAGE_PROFILE {
        override fun toString(): String {
            return "page_profile"
        }
    },
}
