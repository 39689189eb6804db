// Stand-in for the zhongjh album/camera picker library, which no registry here serves: where
// captured files would be saved (kept for the call's sake; the system picker saves nothing).
package com.zhongjh.common.entity

data class SaveStrategy(val isPublic: Boolean, val authority: String?, val directory: String)
