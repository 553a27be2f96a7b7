package com.ebay.app.common.push;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.ebay.app.common.glide.GlideHelper;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.DbThreadGuard;
import com.ebay.app.common.utils.EbayImageUrlOptimizer;
import com.ebay.core.logging.Logger;

/**
 * NotificationImageLoader facilitates the download and optimization of images used in notifications
 */
public class NotificationImageLoader {
    private static final String TAG = Logger.tagFor(NotificationImageLoader.class);

    /**
     * Retrieves a circular image of 64dp for use in a notification.
     *
     * @param url The URL of the source image. Any image loadable by glide can be used.
     * @return A circular bitmap, or null in case of an error.
     */
    public Bitmap loadCircularBitmap(String url) {
        // 64dp in pixels, truncated by the cast: density 1.5 gives 96, 2.0 gives 128, 3.0 gives
        // 192.
        int px = (int) (64f * AppInstance.getInstance().getResources().getDisplayMetrics().density);
        return loadOptimizedBitmap(url, px, true);
    }

    /**
     * Retrieves an image for use in a notification.
     *
     * @param url The URL of the source image. Any image loadable by glide can be used.
     * @return A bitmap cropped to a square of its shorter dimension, or null in case of an error.
     */
    public Bitmap loadBitmap(String url) {
        // A fixed 320 pixels, not scaled by screen density.
        return loadOptimizedBitmap(url, 320, false);
    }

    /**
     * Loads an optimized version of the given bitmap using Glide, and converts it to the desired display.
     *
     * @param url    URL of the source image
     * @param size   Requested width and height of the image in pixels
     * @param circle True if the image should be cropped to a circle, false if it should be cropped
     *               to a square
     * @return The cropped bitmap, or null in case of an error.
     * @see #cropToCircle(Bitmap)
     * @see #cropToSquare(Bitmap)
     */
    protected Bitmap loadOptimizedBitmap(String url, int size, boolean circle) {
        // The Glide request below is waited on synchronously, so this must not run on the main
        // thread.
        DbThreadGuard.checkNotOnMainThread();
        String optimizedUrl = new EbayImageUrlOptimizer().optimize(url, size, size);
        Bitmap bitmap;

        // Any exception from loading or cropping is logged and turned into a null result.
        try {
            bitmap = GlideHelper.getRequestManager(AppInstance.getInstance()).asBitmap().load(optimizedUrl).submit().get();

            if (bitmap == null) {
                return null;
            }

            if (circle) {
                return cropToCircle(bitmap);
            } else {
                return cropToSquare(bitmap);
            }
        } catch (Exception e) {
            Logger.logErrorWithThrowable(TAG, "Error getting optimized bitmap", e);
            return null;
        }
    }

    /**
     * Crops a bitmap into a square of its shorter dimension, anchored at the bottom-right corner.
     *
     * @param source Source bitmap
     * @return Cropped bitmap
     */
    private Bitmap cropToSquare(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());

        // Keeps the right or bottom part: a 400x300 source gives a 300x300 square starting at
        // x=100, y=0.
        return Bitmap.createBitmap(source, source.getWidth() - size, source.getHeight() - size, size, size);
    }

    /**
     * Crops the given bitmap into a circular version.
     *
     * @param source The source bitmap
     * @return A circular version of the given source, sized to the square crop of the source
     * @see #cropToSquare(Bitmap)
     */
    private Bitmap cropToCircle(Bitmap source) {
        // Squared first so the circle fills the output without distortion.
        source = cropToSquare(source);

        int size = source.getWidth();

        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, size, size);
        final RectF rectF = new RectF(rect);
        // Half the side, so a 128-pixel square gets corner radius 64 and the rounded rectangle
        // becomes a full circle.
        final float roundPx = size / 2;

        paint.setAntiAlias(true);
        // Starts fully transparent so the area outside the circle stays clear.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // SRC_IN keeps source pixels only where the circle was painted, so the gray never shows
        // and the corners stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, rect, rect, paint);

        return output;
    }
}
