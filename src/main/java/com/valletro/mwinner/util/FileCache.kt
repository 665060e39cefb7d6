/*
 * Copies the content behind URIs into a media folder inside the app cache and returns file URIs
 * for the copies. cache builds a cold flow that, when collected, copies each URI in order on the
 * IO dispatcher and emits a single list. cacheForJava collects that flow in the owner's lifecycle
 * scope and passes the list to a callback. A URI whose stream cannot be opened is left out of the
 * list and does not stop the rest of the batch.
 */
package com.valletro.mwinner.util

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.take
import java.io.File

class FileCache(
    private val context: Context,
    private val lifecycleOwner: LifecycleOwner
) {

    private val contentResolver = context.contentResolver
    private val mimeTypeMap: MimeTypeMap = MimeTypeMap.getSingleton()

    private val cacheDir = File(context.cacheDir, "media").let { dir ->
        if (!dir.exists()) {
            dir.mkdir()
            dir
        } else {
            dir
        }
    }

    private fun writeToCache(uri: Uri): Uri? {
        val extension = getExtension(uri) ?: "unknown"
        // The display name is cut to its last path segment; an empty, "." or ".." name is replaced
        // by the current millis plus the extension.
        val fileName = getDisplayName(uri)
            ?.let { File(it).name }
            ?.takeIf { it.isNotEmpty() && it != "." && it != ".." }
            ?: generateFileName(extension)

        // The whole stream is read into memory; if no stream is returned, read is null and the URI
        // is skipped.
        val read = contentResolver.openInputStream(uri)?.buffered()?.use { input ->
            input.readBytes()
        }

        return read?.let {
            var file = File(cacheDir, fileName)
            // A name whose resolved path falls outside the cache folder is rejected.
            if (!file.canonicalPath.startsWith(cacheDir.canonicalPath + File.separator)) {
                return null
            }
            var index = 1
            // A name that already exists gets a counter prefix: photo.jpg, then 1_photo.jpg, then
            // 2_photo.jpg and so on.
            while (file.exists()) {
                file = File(cacheDir, "${index++}_$fileName")
            }
            file.createNewFile()
            file.writeBytes(it)
            return Uri.fromFile(file)
        }
    }

    private fun getExtension(uri: Uri): String? =
        mimeTypeMap.getExtensionFromMimeType(contentResolver.getType(uri))


    private fun generateFileName(extension: String): String {
        val timestamp = System.currentTimeMillis()
        return "$timestamp.$extension"
    }

    private fun getDisplayName(uri: Uri): String? {
        val cursor = contentResolver.query(uri, null, null, null, null) ?: return null
        val displayName: String? = cursor.use {
            val nameIndex = it.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            // Returns null when the provider has no display-name column or returns no rows.
            if (nameIndex < 0 || !it.moveToFirst()) null else it.getString(nameIndex)
        }
        return displayName
    }

    fun cache(uris: List<Uri>) = flow {
        val medias = arrayListOf<Uri>()
        uris.forEach { uri ->
            writeToCache(uri)?.let {
                medias.add(it)
            }
        }
        emit(medias.toList())
    }.flowOn(Dispatchers.IO)

    fun cacheForJava(uris: List<Uri>, onCompleted: (media: List<Uri>) -> Unit) {
        cache(uris)
            .flowOn(Dispatchers.IO)
            .take(1)
            .onEach { cached ->
                onCompleted.invoke(cached)
            }
            .launchIn(lifecycleOwner.lifecycleScope)
    }
}
