/*
 * Shrinks an image file in place so its longer side is at most maxSideLength, keeps the aspect
 * ratio, applies the EXIF rotation and rewrites the file as JPEG. The same File is then wrapped in
 * a Single. All of this runs at once when resize is called, not on subscription. A file that fails
 * to decode, or that is already within the limit, is returned untouched.
 */
package com.belrevex.messageBox.network.ebayPictureService

import android.graphics.Bitmap
import android.graphics.Matrix
import androidx.exifinterface.media.ExifInterface
import com.belrevex.messageBox.images.BitmapHelper
import io.reactivex.Single
import java.io.File

class ImageResizer(
    private val bitmapFactory: BitmapHelper = BitmapHelper()
) {

    fun resize(imageFile: File, maxSideLength: Int = 1600): Single<File> {
        val options = bitmapFactory.buildOptions {
            // RGB_565 uses two bytes per pixel and drops alpha, which JPEG output cannot keep
            // anyway.
            it.inPreferredConfig = Bitmap.Config.RGB_565
        }
        var bitmap = bitmapFactory.decodeFile(imageFile.path, options)
        var newWidth: Int = 0
        var newHeight: Int = 0

        if(bitmap != null && maxOf(bitmap.width, bitmap.height) > maxSideLength){
            if (bitmap.width > bitmap.height) {
                // For a 4000x3000 image and 1600, the factor is 2.5, which gives 1600x1200. A
                // square image takes the else branch and gives the same result.
                val factor: Float = bitmap.width.toFloat() / maxSideLength.toFloat()
                newWidth = maxSideLength
                newHeight = (bitmap.height.toFloat() / factor).toInt();
            } else {
                val factor: Float = bitmap.height.toFloat() / maxSideLength.toFloat()
                newWidth = (bitmap.width.toFloat() / factor).toInt();
                newHeight = maxSideLength
            }
            bitmap = bitmapFactory.scaleBitmap(bitmap, newWidth, newHeight, true)

            bitmap?.let {
                var saveBitmap = it

                try {
                    // Rotation runs after scaling, so only the smaller bitmap is rotated. The
                    // orientation is read from imageFile before it is overwritten below.
                    saveBitmap = rotateByExif(imageFile.path, saveBitmap)
                } catch (e: Throwable) {
                    // keep the unrotated bitmap if the orientation can't be applied
                }

                val fileOutStream = bitmapFactory.openOutputStream(imageFile)
                // Quality 90 of 100. The JPEG written here replaces the original file's content.
                saveBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutStream)
                fileOutStream.flush()
                fileOutStream.close()
            }
        }
        return Single.just(imageFile)
    }

    private fun rotateByExif(imagePath: String, bitmapToRotate: Bitmap): Bitmap {
        val exif = bitmapFactory.openExifInterface(imagePath)

        val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        // Only the three pure rotations are handled. Mirrored and unknown orientations map to 0
        // and leave the bitmap as it is.
        val rotationAngle = when(orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }

        if(rotationAngle == 0) {
            return bitmapToRotate
        }

        val matrix = Matrix()
        matrix.postRotate(rotationAngle.toFloat());
        val rotatedBitmap = Bitmap.createBitmap(bitmapToRotate, 0, 0, bitmapToRotate.width, bitmapToRotate.height, matrix, true)

        // Only the rotated copy is returned, so the source bitmap's pixels are freed here.
        if(!bitmapToRotate.isRecycled)
        bitmapToRotate.recycle()
        return rotatedBitmap
    }
}
