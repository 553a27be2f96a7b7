/*
 * Implements a Glide transformation that center-crops the source to the target size and clips it
 * to the shape of a drawable. The drawable is painted first into a pooled ARGB_8888 bitmap. The
 * cropped image is then drawn with SRC_IN, which keeps its pixels only where the drawable left
 * alpha, and the crop is returned to the pool when it is a separate bitmap.
 */
package com.belrevex.messageBox.images

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.Drawable
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

class DrawableMaskTransformation(private val drawable: Drawable?) : BitmapTransformation() {
    companion object {
        /**
         * One Paint is shared by all instances; it is only read during transform.
         */
        private val paint = Paint().apply {
            xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        }
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val bitmap = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight)
        // ARGB_8888 gives the result an alpha channel, which the SRC_IN mask relies on.
        val result = pool.get(outWidth, outHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        drawable?.setBounds(0, 0, outWidth, outHeight)
        drawable?.draw(canvas)

        canvas.drawBitmap(bitmap, 0f, 0f, paint)

        // centerCrop can return the input itself when no crop is needed, and that bitmap must not
        // be pooled here.
        if (bitmap != toTransform) {
            // Return the intermediate bitmap to the pool so that it can be reused.
            pool.put(bitmap)
        }
        return result
    }
}
