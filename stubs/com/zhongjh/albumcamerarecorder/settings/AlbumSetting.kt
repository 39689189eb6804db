// Stand-in for the zhongjh album/camera picker library, which no registry here serves: album
// options; only the filters take effect with the system picker.
package com.zhongjh.albumcamerarecorder.settings

import com.zhongjh.albumcamerarecorder.album.filter.BaseFilter
import com.zhongjh.common.enums.MimeType

class AlbumSetting(val mediaTypeExclusive: Boolean) {
    var mimeTypes: Set<MimeType> = MimeType.ofAll(); private set
    var countable = false; private set
    val filters = mutableListOf<BaseFilter>()
    var originalEnable = false; private set
    var maxOriginalSize = 0; private set

    fun mimeTypeSet(types: Set<MimeType>) = apply { mimeTypes = types }
    fun countable(value: Boolean) = apply { countable = value }
    fun addFilter(filter: BaseFilter) = apply { filters += filter }
    fun originalEnable(value: Boolean) = apply { originalEnable = value }
    fun maxOriginalSize(value: Int) = apply { maxOriginalSize = value }
}
