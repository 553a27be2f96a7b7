package com.belrevex.messageBox.repositories

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import androidx.exifinterface.media.ExifInterface
import com.belrevex.messageBox.MessageBox
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.util.Date

class FileCache(
    private val context: Context = MessageBox.instance.provider.application
) {

    fun createImageFile(): File {
        // Create an image file name
        val storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        // createTempFile inserts a unique part between prefix and suffix, so calls in the same
        // millisecond don't collide. If storageDir is null, the system temp directory is used.
        return File.createTempFile(
            "JPEG_${Date().time}_",
            ".jpg",
            storageDir
        )
    }

    /**
     * Example: a 4000x3000 image with a 1200x1200 request gives halves of 2000x1500. Both fit at
     * 1, so the size becomes 2. At 2, 1000 < 1200, so the loop stops and 2 is returned, giving a
     * 2000x1500 decode.
     */
    private fun calculateInSampleSize(
        options: BitmapFactory.Options,
        reqWidth: Int,
        reqHeight: Int
    ): Int {
        val (height: Int, width: Int) = options.outHeight to options.outWidth
        var inSampleSize = 1

        // Images already within the request keep a sample size of 1.
        if (height > reqHeight || width > reqWidth) {

            val halfHeight: Int = height / 2
            val halfWidth: Int = width / 2

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2
            }
        }

        return inSampleSize
    }

    /**
     * Get a Bitmap from the photo Uri.
     *
     * The Bitmap will be decoded as RGB_565 and scaled down towards 1200x1200.
     *
     * This method first loads the bounds and then decodes the Bitmap.
     * If the bitmap is null, throw [GetBitmapException]
     *
     * @return [Bitmap] when successfully read from the Uri
     * @throws [GetBitmapException] if the Bitmap cannot be decoded
     */
    @Throws(FileNotFoundException::class)
    fun decodeBitmap(uri: Uri): Bitmap {
        val bmOptions = BitmapFactory.Options().apply {
            // This first pass only fills outWidth and outHeight and allocates no pixels.
            inJustDecodeBounds = true
        }

        // A fresh stream is opened for each pass because the bounds pass consumes the first one.
        context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bmOptions) }
        bmOptions.apply {
            inJustDecodeBounds = false
            // RGB_565 uses two bytes per pixel and drops alpha.
            inPreferredConfig = Bitmap.Config.RGB_565
            // This must run after the bounds pass, which supplies outHeight and outWidth.
            inSampleSize = calculateInSampleSize(bmOptions, 1200, 1200)
        }

        val scaledBitmap =
            context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bmOptions) }

        return scaledBitmap ?: throw GetBitmapException(Throwable("Bitmap is null. Or input stream is null or It cannot be used to decode a bitmap."))
    }

    /**
     * Any failure yields null, and callers treat that as having no EXIF data.
     */
    fun openExif(file: File): ExifInterface? {
        return try {
            ExifInterface(file.path)
        } catch (t: Throwable) {
            null
        }
    }

    fun openExifFromUri(uri: Uri): ExifInterface? {
        return try {
            context.contentResolver.openInputStream(uri)?.use { exifInput ->
                ExifInterface(exifInput)
            }
        } catch (t: Throwable) {
            null
        }
    }

    fun openOutputStream(file: File): FileOutputStream {
        return FileOutputStream(file)
    }

    fun toUri(file: File): Uri {
        return Uri.fromFile(file)
    }

    companion object {

    }
}
