// Stand-in for the zhongjh album/camera picker library, which no registry here serves: the
// device's media picker (ACTION_GET_CONTENT) stands in for its album; one file comes back.
package com.zhongjh.albumcamerarecorder.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import com.zhongjh.albumcamerarecorder.album.filter.BaseFilter
import com.zhongjh.common.engine.ImageEngine
import com.zhongjh.common.entity.LocalFile
import com.zhongjh.common.entity.SaveStrategy
import com.zhongjh.common.enums.MimeType
import java.io.File

class MultiMediaSetting private constructor(private val activity: Activity) {
    private var mimeTypes: Set<MimeType> = MimeType.ofAll()
    private var albumSetting: AlbumSetting? = null

    fun choose(types: Set<MimeType>) = apply { mimeTypes = types }
    fun albumSetting(setting: AlbumSetting) = apply { albumSetting = setting }
    /** Accepted for the call's sake: the system picker saves nothing. */
    fun allStrategy(strategy: SaveStrategy) = this
    /** Accepted for the call's sake: the system picker draws its own thumbnails. */
    fun imageEngine(engine: ImageEngine) = this
    /** Accepted for the call's sake: the system picker returns a single file. */
    fun maxSelectablePerMediaType(
        maxSelectable: Int, maxImage: Int, maxVideo: Int, maxAudio: Int,
        alreadyImage: Int, alreadyVideo: Int, alreadyAudio: Int
    ) = this

    /** Opens the system picker; the result reaches the activity's onActivityResult. */
    fun forResult(requestCode: Int) {
        appContext = activity.applicationContext
        filters = albumSetting?.filters?.toList() ?: emptyList()
        val intent = Intent(Intent.ACTION_GET_CONTENT)
            .setType("*/*")
            .addCategory(Intent.CATEGORY_OPENABLE)
            .putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes.map { it.mimeTypeName }.toTypedArray())
        activity.startActivityForResult(intent, requestCode)
    }

    companion object {
        @Volatile private var appContext: Context? = null
        @Volatile private var filters: List<BaseFilter> = emptyList()

        @JvmStatic
        fun from(activity: Activity) = MultiMediaSetting(activity)

        /**
         * The picked file (null when [data] carries no Uri), with a path: a file:// Uri's own,
         * or for a content:// Uri a copy in the cache dir (null path if that copy fails).
         * A file refused by a filter given to [forResult] is dropped.
         */
        @JvmStatic
        fun obtainLocalFileResult(data: Intent): List<LocalFile>? {
            val uri = data.data ?: return null
            val context = appContext
            val path = when (uri.scheme) {
                null, "file" -> uri.path
                "content" -> context?.let { copyToCache(it, uri) }
                else -> null
            }
            val file = LocalFile(uri, path)
            val refused = context != null && filters.any { it.filter(context, file) }
            return if (refused) emptyList() else listOf(file)
        }

        private fun copyToCache(context: Context, uri: Uri): String? = try {
            val resolver = context.contentResolver
            val shown = resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
                ?.use { c -> if (c.moveToFirst() && !c.isNull(0)) c.getString(0) else null }
            val name = shown?.let { File(it).name }?.takeIf { it.isNotBlank() }
                ?: ("picked_" + System.currentTimeMillis() +
                    (MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri))
                        ?.let { ".$it" } ?: ""))
            val dir = File(context.cacheDir, "picked").apply { mkdirs() }
            val out = File(dir, name)
            val input = resolver.openInputStream(uri) ?: throw java.io.IOException("no stream for $uri")
            input.use { i -> out.outputStream().use { o -> i.copyTo(o) } }
            out.path
        } catch (e: Exception) {
            null
        }
    }
}
