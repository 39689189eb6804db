package com.miriria.great.framework

/**
 *公共页面
 */
open class CommonPageFragment : FAmeFragment() {
}
