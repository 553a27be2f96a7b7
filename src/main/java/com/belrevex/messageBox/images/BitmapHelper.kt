/*
 * Each method passes its arguments straight to BitmapFactory, Bitmap, FileOutputStream or
 * ExifInterface and returns the result, keeping no state between calls.
 */
package com.belrevex.messageBox.images

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.exifinterface.media.ExifInterface
import java.io.File
import java.io.FileOutputStream

/**
 * Wraps the static bitmap, file and Exif APIs behind instance methods.
 */
class BitmapHelper {

    /**
     * The caller's lambda sets fields such as inSampleSize on a new Options before it is returned.
     */
    fun buildOptions(init: (BitmapFactory.Options) -> Unit): BitmapFactory.Options {
        val options = BitmapFactory.Options()
        init(options)

        return options
    }

    /**
     * BitmapFactory.decodeFile returns null when the file cannot be decoded, and also when the
     * options ask only for bounds.
     */
    fun decodeFile(path: String, options: BitmapFactory.Options): Bitmap? {
        return BitmapFactory.decodeFile(path, options)
    }

    fun scaleBitmap(bitmap: Bitmap, newWidth: Int, newHeight: Int, filter: Boolean): Bitmap {
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, filter)
    }

    /**
     * The caller must close the returned stream.
     */
    fun openOutputStream(file: File): FileOutputStream {
        return FileOutputStream(file)
    }

    fun openExifInterface(imagePath: String): ExifInterface {
        return ExifInterface(imagePath)
    }
}
