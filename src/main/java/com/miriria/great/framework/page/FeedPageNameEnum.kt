/*
 * Names the four feed tabs. Each constant overrides toString with the lowercase key that
 * FeedFragment compares adapter page names against.
 */
package com.miriria.great.framework.page

enum class FeedPageNameEnum: BaseNameEnum {
    PAGE_OTHER {
        override fun toString(): String {
            return "page_other"
        }
    },
    PAGE_CITY {
        override fun toString(): String {
            return "page_city"
        }
    },
    PAGE_FOLLOW {
        override fun toString(): String {
            return "page_follow"
        }
    },
    PAGE_RECOMMEND {
        override fun toString(): String {
            return "page_recommend"
        }
    }
}
