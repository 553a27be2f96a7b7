/*
 * Turns an image file into a downsized, upright, PNG-encoded copy in the app cache directory and
 * returns its path, or null at the first failing step. compressToCache drives the pipeline: a
 * bounds-only decode picks an even-rounded sample size, then comes the sampled decode, a scale so
 * neither side exceeds Constants.MAX_TITLE_LENGTH, a rotation from the EXIF orientation tag, and
 * the write. Each memory-heavy step catches OutOfMemoryError, requests garbage collection and
 * calls itself again with a raised retry count. An intermediate bitmap is recycled as soon as its
 * replacement exists.
 */
package com.ebay.app.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.ebay.app.common.config.Constants;
import com.ebay.app.common.models.AdPicture;
import com.ebay.core.logging.Logger;
import com.ebay.core.logging.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PictureResizer {

    private static String TAG = Logger.tagFor(PictureResizer.class);

    /**
     * The picture's local path is replaced only on success; a null picture or a blank path fails
     * without touching the file system.
     */
    public static boolean resizeAndSetLocalPath(AdPicture picture) {
        if (picture == null || StringUtils.isBlank(picture.getLocalPath())) {
            return false;
        }

        String compressedPath = compressToCache(picture.getLocalPath());
        if (compressedPath != null) {
            picture.setLocalPath(compressedPath);
            return true;
        }

        return false;
    }

    /**
     * Resizes and rotates the image at the file's path
     * @return path of the processed file or null
     */
    static String resolveFilePath(File file) {
        if (file != null && file.exists()) {
            return compressToCache(file.getPath());
        }
        return null;
    }

    /** Compresses the image and saves it in cache */
    private static String compressToCache(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Sampling during decode keeps memory low; resizeIfNeeded then brings the bitmap to its
        // exact size.
        options.inSampleSize = calculateSampleSize(Constants.MAX_TITLE_LENGTH, path);
        // RGB_565 uses two bytes per pixel and has no alpha, half the memory of ARGB_8888.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inDither = true;

        Bitmap bitmap = decodeWithRetry(path, options, 0);
        if (bitmap == null) {
            return null;
        }
        bitmap = resizeIfNeeded(bitmap, 0);
        if (bitmap == null) {
            return null;
        }
        // EXIF is read from the original path because the decoded bitmap carries no orientation; a
        // file whose EXIF cannot be read fails the whole pipeline.
        bitmap = rotateIfNeeded(path, bitmap, 0);
        if (bitmap == null) {
            return null;
        }
        String newFilePath = createTempFilePath();
        // Each call writes a new cache file; the source file is left as it is.
        if (!saveAsPng(bitmap, newFilePath, 0)) {
            return null;
        }

        recycleBitmap(bitmap);
        return newFilePath;
    }

    private static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    private static Bitmap decodeWithRetry(String path, BitmapFactory.Options options, int retryCount) {
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            Logger.logError(TAG, "decodeImage, retry:" + retryCount);
            // retryCount starts at 0 and is checked before it is raised, so up to five decodes are
            // attempted (counts 0 to 4) before null is returned.
            if (retryCount <= 3) {
                System.gc();
                return decodeWithRetry(path, options, retryCount + 1);
            }
            return null;
        }
    }

    private static Bitmap rotateIfNeeded(String path, Bitmap bitmap, int retryCount) {
        ExifInterface exifInterface;

        try {
            exifInterface = new ExifInterface(path);
        } catch (IOException e) {
            Logger.logErrorWithThrowable(TAG, "Error creating EXIF", e);
            exifInterface = null;
        }

        // Unlike a normal orientation, an unreadable EXIF makes this step return null instead of
        // passing the bitmap through.
        if (exifInterface == null) {
            return null;
        }

        Bitmap rotatedBitmap = null;
        int angle = 0;
        int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);
        // Only the three pure rotations are handled; any other orientation, mirrored ones
        // included, leaves angle at 0 and the bitmap unchanged.
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            angle = 90;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            angle = 180;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            angle = 270;
        }

        if (angle != 0 && bitmap != null) {
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            try {
                rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            } catch (OutOfMemoryError e) {
                Logger.logError(TAG, "rotateImageIfNeeded, retry: " + retryCount);
                if (retryCount <= 3) {
                    System.gc();
                    // The retry reads the EXIF again and rotates the same source bitmap, which is
                    // still intact because it is recycled only after a successful rotation.
                    return rotateIfNeeded(path, bitmap, retryCount + 1);
                } else {
                    recycleBitmap(bitmap);
                    return null;
                }
            }

            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }

            return rotatedBitmap;
        }
        return bitmap;
    }

    private static Bitmap resizeIfNeeded(Bitmap bitmap, int retryCount) {
        int maxSize = Constants.MAX_TITLE_LENGTH;
        // Scales the longer side down to maxSize and the other in proportion, truncated: if
        // maxSize were 800, a 1600x1200 bitmap gives ratio 2.0 and becomes 800x600. Square bitmaps
        // take the else branch with the same result.
        if ((bitmap.getWidth() > maxSize) || (bitmap.getHeight() > maxSize)) {
            int newWidth = maxSize;
            int newHeight = maxSize;
            if (bitmap.getWidth() > bitmap.getHeight()) {
                float ratio = (float)bitmap.getWidth() / maxSize;
                newHeight = (int)(bitmap.getHeight() / ratio);
            } else {
                float ratio = (float)bitmap.getHeight() / maxSize;
                newWidth = (int)(bitmap.getWidth() / ratio);
            }

            Bitmap newBitmap = null;
            try {
                newBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
            } catch (OutOfMemoryError e) {
                Logger.logError(TAG, "makeImageResize, retry: " + retryCount);
                if (retryCount <= 3) {
                    System.gc();
                    // Same limit as the decode step: up to five attempts, after which the source
                    // is recycled and null returned.
                    return resizeIfNeeded(bitmap, retryCount + 1);
                } else {
                    recycleBitmap(bitmap);
                    return null;
                }
            }

            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }

            bitmap = newBitmap;
        }
        return bitmap;
    }

    private static int calculateSampleSize(int mMaxResolution, String originalFile) {
        BitmapFactory.Options justBounds = new BitmapFactory.Options();
        justBounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(originalFile, justBounds);

        // Floor of the longer side over the target, rounded down to even when above 2: a 4000x3000
        // image with a target of 800 gives 5, reduced to 4. Images smaller than the target, or
        // bounds that cannot be read, give 0 or less and fall back to 1.
        int inSampleSize = (int) Math.floor(Math.max((float) justBounds.outHeight, (float) justBounds.outWidth) / mMaxResolution);
        if (inSampleSize > 2) {
            inSampleSize -= inSampleSize  % 2;
        }
        if (inSampleSize > 0) {
            return inSampleSize;
        } else {
            return 1;
        }
    }

    private static boolean saveAsPng(Bitmap bitmap, String tmpFilePath, int retryCount) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(tmpFilePath);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);

            out.flush();
            out.close();
        } catch (IOException e) {
            // IO failures are not retried, unlike memory failures.
            closeQuietly(out);
            Logger.logErrorWithThrowable(TAG, "Error while compressing image", e);
            return false;
        } catch (OutOfMemoryError e) {
            closeQuietly(out);
            Logger.logError(TAG, "compressBitmapAndSaveInFile, retry: " + retryCount);
            // With the check after the failure, counts 0 to 4 give five attempts in all, the same
            // as the other steps; each retry reopens and so truncates the same file.
            if (retryCount > 3) {
                recycleBitmap(bitmap);
                return false;
            } else {
                System.gc();
                return saveAsPng(bitmap, tmpFilePath, retryCount + 1);
            }
        }

        return true;
    }

    private static void closeQuietly(FileOutputStream out) {
        if (out != null) {
            try {
                out.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static String createTempFilePath() {
        // nanoTime keeps names distinct across calls within a run, and the file lands in the app
        // cache directory.
        String fileName = "Image_" + System.nanoTime() + ".jpg";
        File newFile = new File(AppInstance.getInstance().getCacheDir(), fileName);
        return newFile.getPath();
    }
}
