// Stand-in for the zhongjh album/camera picker library, which no registry here serves: a picked
// file, its Uri and a readable local path (null when no local copy could be made).
package com.zhongjh.common.entity

import android.net.Uri

data class LocalFile(val uri: Uri, val path: String?)
