/*
 * Runs image jobs one at a time on a single-thread pool held by one lazily created shared
 * instance. Callers get a task from newPictureTask, newUriTask or newFileTask, each of which first
 * rebuilds the pool if it was shut down, then pass it to execute. Picture tasks resize an ad
 * picture through PictureResizer, may add it to the ad and save the draft, update the completed
 * and failed counters and notify registered listeners; uri and file tasks report through EventBus
 * events instead. cancelPending shuts the pool down, and tasks still running afterwards drop their
 * results until a factory call resets it.
 */
package com.ebay.app.common.utils;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.ebay.app.common.models.AdPicture;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.permissions.PermissionsChecker;
import com.ebay.app.postAd.events.PhotoEvent;
import com.ebay.app.postAd.events.PhotoProcessingDoneEvent;
import com.ebay.app.postAd.models.DraftAd;
import com.ebay.app.userAccount.edit.events.TextEvent;
import com.ebay.core.logging.StringUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Singleton for processing images.
 * Resizes images to Constants.MAX_TITLE_LENGTH.
 * Thread pool degrades to serial processing.
 * Runs the task in the background and
 * fires events if the image is processed successfully.
 */
public class PictureProcessor {
    /**
     * execute accepts only this type, and every task class below implements it.
     */
    public interface Task2 extends Runnable { }

    /**
     * Created on the first getInstance call and never replaced; only the executor inside it is
     * swapped by resetIfStopped.
     */
    private static PictureProcessor instance;
    
    /**
     * Holds at most ten waiting tasks. The same queue object is reused across pool resets, so
     * resetIfStopped clears it before building a new pool.
     */
    private BlockingQueue<Runnable> taskQueue;
    private RejectedExecutionHandler rejectionHandler;
    /**
     * One core and one maximum thread, so tasks run strictly in submission order.
     */
    private ThreadPoolExecutor executor;

    // for results
    public interface ProcessListener {
        void onResult(boolean success, String filePath);
        void onFinished();
    }
    /**
     * Null until the first addListener call; the copy-on-write list lets the notify loops iterate
     * safely while listeners are added or removed during a callback.
     */
    private List<ProcessListener> listeners = null;
    
    /**
     * Counted only by PictureTask runs that finish while the pool is still live, and zeroed when a
     * stopped pool is rebuilt.
     */
    private long completedCount = 0;
    private long failedCount = 0;

    private PictureProcessor() {
        taskQueue = new ArrayBlockingQueue<>(10);
        // Once the queue is full, extra submissions go to DiscardHandler: with one task running
        // and ten waiting, the twelfth submitted task is dropped without notice.
        rejectionHandler = new DiscardHandler();
        executor = new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS, taskQueue, rejectionHandler);
    }
    
    public static PictureProcessor getInstance() {
        if (instance == null)
            instance = new PictureProcessor();
        return instance;
    }

    // silently drop rejected tasks
    private class DiscardHandler implements RejectedExecutionHandler {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) { }
    }
    
    public void execute(Task2 task) {
        executor.execute(task);
    }

    /**
     * The number the next PictureTask result will be counted as: after three completed picture
     * tasks this returns 4.
     */
    public long getNextSequence() {
        return completedCount + 1;
    }

    /**
     * Delegates to the current pool's approximate count of all tasks ever scheduled, including
     * completed, running and queued ones.
     */
    public long getTaskCount() {
        return executor.getTaskCount();
    }

    /**
     * Determine if the executor is busy.
     * @return true if the active count is > 0 and executor is not stopped
     */
    public boolean isBusy() {
        return
            executor.getActiveCount() > 0 && !isStopped();
    }

    /**
     * True when at most one scheduled task is not yet completed: with 5 scheduled and 4 completed,
     * 4 + 1 >= 5. PictureTask calls it while still running, so its own task is not yet in the
     * completed count.
     */
    private boolean isLastTask() {
        return
            (executor.getCompletedTaskCount() + 1) >= executor.getTaskCount();
    }

    public long getFailedCount() {
        return failedCount;
    }

    /**
     * Cancel pending tasks and shut down the executor.
     */
    public List<Runnable> cancelPending() {
        // also interrupts the running task
        return executor.shutdownNow();
    }
    
    /**
     * A pool that is still terminating also counts as stopped, so tasks running after
     * cancelPending see it and skip their results.
     */
    public boolean isStopped() {
        return
            executor.isShutdown() ||
            executor.isTerminated() ||
            executor.isTerminating();
    }

    /**
     * Each factory resets a stopped pool before building the task, so the task can then be
     * executed on a live executor.
     */
    public PictureTask newPictureTask(AdPicture picture, Ad ad, boolean addToDraft) {
        resetIfStopped();
        return new PictureTask(picture, ad, addToDraft);
    }
    
    public UriTask newUriTask(Uri uri, boolean finishAfter) {
        resetIfStopped();
        return new UriTask(uri, finishAfter);
    }

    public FileTask newFileTask(File file) {
        resetIfStopped();
        return new FileTask(file);
    }

    /**
     * Does nothing while the pool is live. After a shutdown it zeroes the counters, empties the
     * shared queue of tasks left over from the old pool and builds a fresh single-thread pool with
     * the same queue and rejection handler.
     */
    private void resetIfStopped() {
        if (!isStopped()) return;
        
        completedCount = 0;
        failedCount = 0;

        // reset pool with thread size 1
        taskQueue.clear();
        executor = new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS, taskQueue, rejectionHandler);
    }

    /** Resize the image file and return the path of the result */
    public String resolveFilePath(File file) {
        return PictureResizer.resolveFilePath(file);
    }
    
    /** Resize */
    public class FileTask implements Task2 {
        private File file;

        FileTask(File file) {
            this.file = file;
        }

        @Override
        public void run() {
            // The resize runs even after cancelPending; only the event is suppressed, both when
            // the pool has stopped and when the resizer returned no path.
            String filePath = PictureResizer.resolveFilePath(file);
            if (!isStopped() && !TextUtils.isEmpty(filePath)) {
                EventBus.getDefault().post(new TextEvent(filePath));
            }
        }
    }
    
    /** Resolve a file path for a content uri */
    public class UriTask implements Task2 {
        private final Uri uri;
        private final boolean finishAfter;

        UriTask(final Uri uri, final boolean finishAfter) {
            this.uri = uri;
            this.finishAfter = finishAfter;
        }

        @Override
        public void run() {
            // Without storage permission nothing is read, and the done event is posted even when
            // finishAfter is set, so anything waiting on it is released.
            if (!PermissionsChecker.getInstance().hasPermission(PermissionsChecker.PermissionType.STORAGE)) {
                EventBus.getDefault().post(new PhotoProcessingDoneEvent());
                return;
            }

            // First tries to read a file path from the media store; if that yields nothing, the
            // image is decoded and written to a temporary PNG instead.
            String filePath = queryFilePath(uri);
            if(!StringUtils.isBlank(filePath)) {
                EventBus.getDefault().post(new PhotoEvent(filePath, uri));
            } else {
                // A failed copy is swallowed: no PhotoEvent is posted, but the done event below
                // still follows unless finishAfter is set.
                try {
                    filePath = copyToTempFile(uri);
                    if (filePath != null) {
                        EventBus.getDefault().post(new PhotoEvent(filePath, uri));
                    }
                } catch (IOException e) {
                    // dont post event
                }
            }

            // finishAfter suppresses the done event on this path only; the permission branch above
            // posts it regardless.
            if(!finishAfter) {
                EventBus.getDefault().post(new PhotoProcessingDoneEvent());
            }
        }

        /**
         * Returns null when the resolver gives no cursor, the cursor has no rows, or the data
         * column is absent, which getColumnIndexOrThrow reports as IllegalArgumentException; the
         * cursor is closed on every path.
         */
        private String queryFilePath(Uri uri) {
            Cursor cursor = null;
            try {
                String[] projection = { MediaStore.Images.Media.DATA };
                cursor = AppInstance.getInstance().getContentResolver().query(uri, projection, null, null, null);
                if (cursor == null) {
                    return null;
                }
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if (!cursor.moveToFirst()) {
                    return null;
                }
                return cursor.getString(column_index);
            }
            catch (IllegalArgumentException exception) {
                return null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        /**
         * Decodes the whole stream into a bitmap and returns null if it cannot be decoded, then
         * writes it as PNG into the share temp directory; the quality value 90 is ignored by the
         * lossless PNG format.
         */
        private String copyToTempFile(Uri uri) throws IOException {
            InputStream inputStream = AppInstance.getInstance().getContentResolver().openInputStream(uri);
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeStream(inputStream);
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
            }

            if (bitmap == null) return null;
            File storageDirectory = new File(TempImageDirs.getShareTmpDir());

            // Generate a temporary file name with a random suffix
            File tempFile = new File(storageDirectory.getPath() + "/tmp_" + new SecureRandom().nextInt() + ".png");

            OutputStream out = new FileOutputStream(tempFile);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.flush();
            } finally {
                out.close();
            }

            bitmap.recycle();
            return tempFile.getAbsolutePath();
        }
    }
    
    /** PictureResizer resize and update. Save in draft if required */
    public class PictureTask implements Task2 {
        private AdPicture picture;
        private Ad ad;
        private boolean addToDraft;
        
        PictureTask(AdPicture picture, Ad ad, boolean addToDraft) {
            this.picture = picture;
            this.ad = ad;
            this.addToDraft = addToDraft;
        }
        
        @Override
        public void run() {
            // On success the resizer replaces the picture's local path with the path of the cached
            // copy.
            boolean success = PictureResizer.resizeAndSetLocalPath(picture);
            // A cancelled pool drops the result entirely: counters, draft and listeners are left
            // untouched.
            if (isStopped()) return;
            
            completedCount++;

            if (success) {
                if (addToDraft) {
                    // The picture joins the ad only after a successful resize, so the saved draft
                    // points at the resized file.
                    ad.getPictures().add(picture);
                    // Save the draft with the new picture
                    DraftAd.getInstance().saveDraft(ad);
                }
            } else {
                failedCount++;
            }
            
            // On failure the path passed on is the picture's unchanged original path.
            notifyResult(success, picture.getLocalPath());

            // Checks against the shared instance's current pool whether this was the last
            // scheduled task.
            if (PictureProcessor.getInstance().isLastTask()) {
                notifyFinished();
            }
        }

        @Override
        public String toString() {
            return picture.getLocalPath();
        }
    }

    /** Add listener */
    public void addListener(ProcessListener listener) {
        // The list is created even when listener is null; null listeners are simply not added.
        if (listeners == null) {
            listeners = new CopyOnWriteArrayList<>();
        }

        if (listener != null) {
            listeners.add(listener);
        }
    }
    
    /** Remove listener */
    public void removeListener(ProcessListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /** Notify listeners of result. */
    private void notifyResult(boolean success, String filePath) {
        // With no listener ever registered, results are dropped rather than buffered.
        if (listeners == null) return;
        for (ProcessListener listener : listeners) {
            listener.onResult(success, filePath);
        }
    }

    /** Notify listeners of completion */
    private void notifyFinished() {
        if (listeners == null) return;
        for (ProcessListener listener : listeners) {
            listener.onFinished();
        }
    }
}
