// Stand-in for the zhongjh album/camera picker library, which no registry here serves: the media
// kinds a pick may return, each with the mime type string handed to the system picker.
package com.zhongjh.common.enums

import java.util.EnumSet

enum class MimeType(val mimeTypeName: String) {
    IMAGE("image/*"), GIF("image/gif"), VIDEO("video/*");

    override fun toString() = mimeTypeName

    companion object {
        @JvmStatic
        fun ofAll(): Set<MimeType> = EnumSet.allOf(MimeType::class.java)
    }
}
