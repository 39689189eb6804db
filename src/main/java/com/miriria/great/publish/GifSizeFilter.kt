package com.miriria.great.publish

import android.content.Context
import android.graphics.BitmapFactory
import com.zhongjh.albumcamerarecorder.album.filter.BaseFilter
import com.zhongjh.common.entity.LocalFile
import java.io.File

/**
 * Refuses a GIF narrower than [minWidth], shorter than [minHeight], or larger than
 * [maxSizeInBytes]; every other file passes, as does a GIF with no local path to check.
 */
class GifSizeFilter(
    private val minWidth: Int,
    private val minHeight: Int,
    private val maxSizeInBytes: Int
) : BaseFilter() {

    override fun filter(context: Context, file: LocalFile): Boolean {
        val path = file.path ?: return false
        // getType can throw for some URIs; the extension then decides alone.
        val mime = try { context.contentResolver.getType(file.uri) } catch (e: Exception) { null }
        val isGif = mime == "image/gif" || path.endsWith(".gif", ignoreCase = true)
        if (!isGif) return false
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // Only the bounds are read, without decoding the pixels, so the returned bitmap is null
        // and ignored.
        BitmapFactory.decodeFile(path, options)
        // Unreadable bounds (-1) are not counted as too small.
        val tooSmall = options.outWidth in 0 until minWidth || options.outHeight in 0 until minHeight
        // Example: with maxSizeInBytes 5 * 1024 * 1024, a 6 MB GIF is refused even when its width
        // and height pass.
        return tooSmall || File(path).length() > maxSizeInBytes
    }
}
