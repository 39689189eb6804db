// Stand-in for the zhongjh album/camera picker library, which no registry here serves: a rule
// deciding whether a picked file is refused.
package com.zhongjh.albumcamerarecorder.album.filter

import android.content.Context
import com.zhongjh.common.entity.LocalFile

abstract class BaseFilter {
    /** Returns true when [file] is refused. */
    abstract fun filter(context: Context, file: LocalFile): Boolean
}
