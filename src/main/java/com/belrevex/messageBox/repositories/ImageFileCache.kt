/*
 * Turns picked image Uris into recompressed JPEG files in the app's pictures directory and passes
 * each new file's Uri to a callback. The work runs on the io scheduler, one Uri at a time in list
 * order. A Uri that fails is logged and skipped rather than ending the batch.
 */
package com.belrevex.messageBox.repositories

import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import androidx.exifinterface.media.ExifInterface
import com.belrevex.messageBox.extensions.subscribeWithErrorLog
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.io.File

/**
 * Repository for compressing bitmaps(images) and storing them into cache
 */
class ImageFileCache(
    private val fileCache: FileCache = FileCache()
) {

    fun createOutputFile(): File {
        return fileCache.createImageFile()
    }

    /**
     * Compresses each image of a list of Uris into a cache file
     *
     * @param[imageUris] images to compress
     * @param[action] to apply to the Uri of each successfully compressed file
     */
    fun compressAll(imageUris: List<Uri>, action: (uri: Uri) -> Unit) {

        // concatMap keeps list order and handles one Uri at a time. onErrorComplete turns a failed
        // Uri into an empty result, so action is not called for it. With no observeOn, action runs
        // on an io thread.
        Observable.fromIterable(imageUris)
            .concatMapMaybeDelayError { uri ->
                Maybe.just(uri)
                    .map {
                        compressAndSave(uri)
                    }
                    .doOnError {
                        if (it is GetBitmapException) {
                            Log.e("ImageFileCache", "GetBitmapException when getBitmap. Error: ${it.message}")
                        } else {
                            Log.e("ImageFileCache", "Failed to read uri: $uri. Error : ${it.message}")
                        }
                    }
                    .onErrorComplete()
            }
            .subscribeOn(Schedulers.io())
            .subscribeWithErrorLog { uri ->
                action(uri)
            }

    }

    /**
     * Decodes a downsampled bitmap and writes it as JPEG at quality 90 to a new temp file. It then
     * copies the source's EXIF orientation onto the file, because Bitmap.compress writes no EXIF.
     */
    private fun compressAndSave(uri: Uri): Uri {
        val file = createOutputFile()

        val bitmap = fileCache.decodeBitmap(uri)
        fileCache.openOutputStream(file).use {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        // Frees the pixel memory as soon as the file is written, before the EXIF work.
        bitmap.recycle()

        val sourceExif = fileCache.openExifFromUri(uri)
        val orientation = sourceExif?.getAttribute(ExifInterface.TAG_ORIENTATION)
        val destExif = fileCache.openExif(file)
        destExif?.let {
            it.setAttribute(ExifInterface.TAG_ORIENTATION, orientation)
            it.saveAttributes()
        }

        return fileCache.toUri(file)
    }

}
