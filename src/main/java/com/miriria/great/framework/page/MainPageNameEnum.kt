/*
 * Names the main page's bottom-tab destinations. The toString keys are compared against adapter
 * page names in MainPageFragment, and PAGE_PUBLISH opens the publish screen rather than a pager
 * page.
 */
package com.miriria.great.framework.page

enum class MainPageNameEnum : BaseNameEnum {
    PAGE_FEED {
        override fun toString(): String {
            return "page_feed"
        }
    },
    PAGE_FAMILIAR {
        override fun toString(): String {
            return "page_familiar"
        }
    },
    PAGE_MESSAGE {
        override fun toString(): String {
            return "page_message"
        }
    },
    PAGE_MY {
        override fun toString(): String {
            return "page_my"
        }
    },
    PAGE_PUBLISH{
        override fun toString(): String {
            return "page_publish"
        }
    }
}
