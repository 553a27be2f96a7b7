/*
 * Saves images to local files and reports each outcome to a shared set of listeners. Remote or
 * gallery images are fetched as bitmaps through Glide and re-encoded as JPEG on an AsyncTask.
 * Other content uris are copied byte for byte through the app's content resolver on a one-off
 * executor thread. Every path reads the same listener set at notification time, so a listener only
 * hears of work that finishes while it is registered. The two download methods differ only in the
 * success callback: onFileReady or onFileSaved.
 */
package com.ebay.app.common.glide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.MiscUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageCacheManager {

    /**
     * Created lazily; the synchronized getInstance keeps two threads from each building one.
     */
    private static ImageCacheManager instance;
    /**
     * Backed by a ConcurrentHashMap, so the notification loops can iterate while other threads add
     * or remove listeners without a ConcurrentModificationException. Adding a listener twice keeps
     * a single entry.
     */
    private final Set<ImageCacheListener> listeners = Collections.newSetFromMap(new ConcurrentHashMap<ImageCacheListener, Boolean>());

    public static synchronized ImageCacheManager getInstance() {
        if (instance == null) {
            instance = new ImageCacheManager();
        }

        return instance;
    }

    public void addListener(ImageCacheListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(ImageCacheListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Glide calls onResourceReady on the main thread, so the JPEG compression is handed to an
     * AsyncTask to run off it. Only a failed write reaches onFileFailed; this target does not
     * override a load-failure callback, so a failed Glide load calls no listener.
     */
    public void downloadToFile(final File file, final String url, Context context) {
        Glide.with(context).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                //AsyncTask excludes main thread to preform this compression
                new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... params) {
                        try {
                            OutputStream out = new FileOutputStream(file);
                            // FileOutputStream truncates any existing file, so the file holds only
                            // this JPEG at quality 100.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            out.close();
                            return true;
                        } catch (IOException e) {
                            e.printStackTrace();
                            return false;
                        }
                    }

                    @Override
                    protected void onPostExecute(Boolean isSuccessful) {
                        // onPostExecute runs on the main thread, so listeners are called there.
                        onResult(isSuccessful);
                    }

                    protected void onResult(Boolean isSuccessful) {
                        if (isSuccessful) {
                            for (ImageCacheListener listener : listeners) {
                                listener.onFileReady(file);
                            }
                        } else {
                            for (ImageCacheListener listener : listeners) {
                                listener.onFileFailed(file, url);
                            }
                        }

                    }
                }.execute();
            }
        });
    }

    /**
     * onFileReady comes from downloadToFile and from local copies. onFileSaved comes only from
     * downloadToFileAndNotify. onFileFailed carries the url of a download whose write failed, or
     * the uri of a local copy that failed.
     */
    public interface ImageCacheListener {
        void onFileReady(File file);
        void onFileFailed(File file, String url);
        void onFileSaved(File file);
    }

    /**
     * Remote or gallery uris go through Glide, loading from uri.toString(). Any other uri is copied
     * byte for byte on a background thread. Either way, listeners are called on the main thread.
     */
    public void cacheUri(final File file, final Uri uri, final Activity activity) {
        // Gallery or remote uris take the Glide path and report success through onFileSaved, not
        // onFileReady.
        if (MiscUtils.isRemoteOrGalleryUri(uri)) {
            downloadToFileAndNotify(file, uri.toString(), activity);
        } else {
            // A fresh executor per call; shutdown still lets the queued copy run, and the thread
            // ends once it finishes.
            ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
            singleThreadExecutor.execute(() -> copyUriAndNotify(file, uri, activity));
            singleThreadExecutor.shutdown();
        }
    }

    /**
     * Every listener gets onFileReady when copyUriToFile wrote the file, else onFileFailed with
     * the uri.
     */
    private void copyUriAndNotify(final File file, final Uri uri, final Activity activity) {
        // Runs on the executor thread. The copy finishes before any callback is posted, and each
        // listener gets its own runOnUiThread post carrying the same result.
        final boolean copied = copyUriToFile(file, uri);
        for (final ImageCacheListener listener : listeners) {
            activity.runOnUiThread(() -> notifyListener(listener, file, copied, uri));
        }
    }

    /**
     * Static so it captures nothing but its arguments; it runs on the UI thread.
     */
    private static void notifyListener(final ImageCacheListener listener, final File file, final boolean copied, final Uri uri) {
        if (copied) {
            listener.onFileReady(file);
        } else {
            listener.onFileFailed(file, uri.toString());
        }
    }


    public void downloadToFileAndNotify(final File file, final String url, Context context) {
        Glide.with(context).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {

                new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... params) {
                        try {
                            OutputStream out = new FileOutputStream(file);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            out.close();
                            return true;
                        } catch (IOException e) {
                            e.printStackTrace();
                            return false;
                        }
                    }

                    @Override
                    protected void onPostExecute(Boolean isSuccessful) {
                        onResult(isSuccessful);
                    }

                    protected void onResult(Boolean isSuccessful) {
                        if (isSuccessful) {
                            for (ImageCacheListener listener : listeners) {
                                listener.onFileSaved(file);
                            }
                        } else {
                            for (ImageCacheListener listener : listeners) {
                                listener.onFileFailed(file, url);
                            }
                        }

                    }
                }.execute();
            }
        });
    }

    /**
     * Synchronous. Returns false when the resolver throws FileNotFoundException or returns a null
     * stream. Otherwise the result is true whenever at least one byte was written, so an empty
     * source gives false even though the file was created. For example, a 100 KB source is read as
     * 65536 then 36864 bytes, so the total is 102400 and the result is true.
     */
    public boolean copyUriToFile(final File file, final Uri uri) {
        InputStream in;
        try {
            in = AppInstance.getInstance().getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            return false;
        }

        if (in == null) {
            return false;
        }

        int len;
        OutputStream out = null;
        int totalBytesWritten = 0;
        // Data moves in 64 KB chunks; read returns -1 at end of stream to stop the loop.
        byte[] buf = new byte[1024 * 64];
        try {
            out = new FileOutputStream(file);
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
                totalBytesWritten += len;
            }
            in.close();
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing again is harmless: Closeable.close has no effect on a stream already closed.
            // This also covers the exception path, where the closes in the try were skipped.
            closeQuietly(in);
            closeQuietly(out);
        }

        return totalBytesWritten != 0;
    }

    /**
     * Tolerates null, which out still is if the FileOutputStream could not be opened, and swallows
     * close failures so the finally block cannot throw.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
