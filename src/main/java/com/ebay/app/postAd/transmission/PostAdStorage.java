package com.ebay.app.postAd.transmission;

import com.ebay.app.common.analytics.CrashReportingTracker;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.postAd.models.DraftAd;
import com.ebay.core.logging.Logger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The purpose of this class is to handle the storage of posted ads that are saved on the device.
 *
 * The PostAdStorage is a singleton which also caches the PostAdEvent objects in memory so they
 * don't need to be de-serialised from a file every time they are accessed.
 */

public class PostAdStorage {
    /**
     * Static, so one lock guards the queue and current upload for every instance.
     */
    private static final Object lock = new Object();

    private static final String POST_AD_DIR = "postAds/";
    private static final String FAILED_POST_AD_DIR = "postAd_failures/";

    private static final String logTag = Logger.tagFor(PostAdStorage.class);
    private static PostAdStorage instance;
    /**
     * Keyed by file name only; pending and failed events share this map, relying on UUID names not
     * clashing.
     */
    private final Map<String, PostAdEvent> cachedEvents = new HashMap<>();

    private PostAdEvent currentUpload;
    /**
     * File names in queue order, first entry uploaded next; after a restart the order is whatever
     * listFiles returns.
     */
    private final List<String> pendingFilenames = new ArrayList<>();

    PostAdStorage() {
        ensureDirectories();

        // List out the pending files
        File postDir = getPostDir();
        // Rebuilds state from disk: current_upload.json becomes the in-progress upload and every
        // other file is queued. Files in the failed directory are not loaded.
        if (postDir.listFiles() != null) {
            for (File file : postDir.listFiles()) {
                if (file.getName().equalsIgnoreCase("current_upload.json")) {
                    currentUpload = readEventFile(POST_AD_DIR, "current_upload.json");
                } else {
                    pendingFilenames.add(file.getName());
                }
            }
        }
    }

    public static synchronized PostAdStorage getInstance() {
        if (instance == null) {
            instance = new PostAdStorage();
        }

        return instance;
    }

    /**
     * Method to return the file with the given file name.
     */
    static File getPostAdFile(String filename) {
        return getFile(POST_AD_DIR, filename);
    }

    /**
     * Helper method to return a file using the given directory and file name.
     */
    static File getFile(String path, String filename) {
        File dir = new File(AppInstance.getInstance().getFilesDir() + path);
        return new File(dir, filename);
    }

    /**
     * Returns the number of pending uploads in the queue
     */
    public int getPendingCount() {
        synchronized (lock) {
            return pendingFilenames.size();
        }
    }

    /**
     * Returns the currently uploading ad
     */
    public PostAdEvent getCurrentUpload() {
        synchronized (lock) {
            return currentUpload;
        }
    }

    /**
     * Updates the persisted current upload
     */
    public void setCurrentUpload(PostAdEvent event) {
        synchronized (lock) {
            currentUpload = event;
            // Null removes the persisted file; otherwise it is overwritten so the upload survives
            // a restart.
            if (this.currentUpload == null) {
                deleteCurrentUpload("current_upload.json");
            } else {
                String json = serializeEvent(currentUpload);
                writeFile(POST_AD_DIR, "current_upload.json", json);
            }
        }
    }

    /**
     * Add a pending upload to the end of the queue
     */
    public void addPendingUpload(PostAdEvent event) {
        synchronized (lock) {
            String filename = "ad" + UUID.randomUUID().toString() + ".json";
            // Only a file that was written joins the queue; the event is cached either way.
            if (writeFile(POST_AD_DIR, filename, serializeEvent(event))) {
                pendingFilenames.add(filename);
            }
            cachedEvents.put(filename, event);
        }
    }

    /**
     * Move an upload from the next position to the current upload
     */
    public PostAdEvent pollNextUpload() {
        synchronized (lock) {
            //Move the first upload into the current one
            String pendingFilename = pendingFilenames.get(0);
            pendingFilenames.remove(0);

            // Read while the file still has its queued name; the cache entry is then dropped
            // because the event now lives in currentUpload.
            currentUpload = getCachedEvent(POST_AD_DIR, pendingFilename);
            cachedEvents.remove(pendingFilename);
            // currentUpload is null here if the file could not be read.
            renameFile(pendingFilename, "current_upload.json");
            return currentUpload;
        }
    }

    /**
     * Returns a list of the pending and current uploads
     */
    public List<Ad> getPendingAds() {
        synchronized (lock) {
            List<Ad> ads = new ArrayList<>();

            // Current upload first, then pending ones in queue order; unreadable files are left
            // out.
            if (currentUpload != null) {
                ads.add(currentUpload.getAd());
            }

            for (String filename : pendingFilenames) {
                PostAdEvent pendingPost = getCachedEvent(POST_AD_DIR, filename);
                if (pendingPost != null) {
                    ads.add(pendingPost.getAd());
                }
            }

            return ads;
        }
    }

    /**
     * Retrieve a failed post and remove it from the list of failed posts
     */
    public PostAdEvent takeFailedEvent(String filename) {
        Logger.logDebug(logTag,  "Getting failed event for filename " + filename);
        // Null if the file cannot be read; the file is deleted either way.
        PostAdEvent ev;
        synchronized (lock) {
            ev = getCachedEvent(FAILED_POST_AD_DIR, filename);
            cachedEvents.remove(filename);
        }
        deleteFile(FAILED_POST_AD_DIR, filename);
        return ev;
    }

    /**
     * Get will return a cached post ad if there is one, otherwise it will de-serialise from json
     */
    private PostAdEvent getCachedEvent(String path, String filename) {
        return cachedEvents.containsKey(filename) ? cachedEvents.get(filename) : readEventFile(path, filename);
    }

    /**
     * Add a failed post to the failed list
     */
    public String saveFailedEvent(PostAdEvent event) {
        // A fresh UUID name in the failed directory; the returned name is the key for
        // takeFailedEvent and removeFailedEvent.
        String filename = "ad" + UUID.randomUUID().toString() + ".json";
        synchronized (lock) {
            cachedEvents.put(filename, event);
        }
        writeFile(FAILED_POST_AD_DIR, filename, serializeEvent(event));
        return filename;
    }

    /**
     * Get an ad to place into the "In progress" section of the draft page
     * @param filename The file which holds the ad we should try to recover
     * @return The recovered event, or null if the current draft already has content
     */
    public PostAdEvent removeFailedEvent(String filename){

        Logger.logDebug(logTag,  "Removing failed event for filename " + filename);
        PostAdEvent restoredDraft = null;

        //Only recover the failed post when the current draft has no content
        if (!DraftAd.getInstance().hasContent()) {
            restoredDraft = getCachedEvent(FAILED_POST_AD_DIR, filename);

            //If the failed post _wasn't_ an edit, it becomes the draft
            if (restoredDraft != null && !restoredDraft.getAd().hasId()) {
                Logger.logDebug(logTag, "Failed event is post and draft was empty, failed event has become draft");
                DraftAd.getInstance().saveDraft(restoredDraft.getAd());
            }
        }

        synchronized (lock) {
            if (cachedEvents.containsKey(filename)) {
                cachedEvents.remove(filename);
            }
        }

        // Deleted whether or not it became the draft; an edit is still returned to the caller.
        deleteFile(FAILED_POST_AD_DIR, filename);
        return restoredDraft;
    }

    /**
     * Rename the given file with the provided name.
     */
    private void renameFile(String oldName, String newName) {
        // Deletes the target first so a leftover current_upload.json does not block the rename.
        getPostAdFile(newName).delete();
        if (!getPostAdFile(oldName).renameTo(getPostAdFile(newName))) {
            Logger.logError(logTag, "Could not rename file " + oldName + " to " + newName);
        }
    }

    /**
     * Make sure the directories that will hold the post ad files exist
     */
    private void ensureDirectories() {
        File postDir = getPostDir();

        if (!postDir.exists()) {
            try {
                postDir.mkdirs();
            } catch (Exception dirCreationError) {
                Logger.logErrorWithThrowable(logTag, "Could not create directory to hold post files", dirCreationError);
            }
        }

        File failedPostDir = getFailedDir();

        if (!failedPostDir.exists()) {
            try {
                failedPostDir.mkdirs();
            } catch (Exception dirCreationError) {
                Logger.logErrorWithThrowable(logTag, "Could not create directory to hold failed post files", dirCreationError);
            }
        }
    }

    private void deleteCurrentUpload(String filename) {
        deleteFile(POST_AD_DIR, filename);
    }

    /**
     * Delete a file from the given directory
     * @param path The directory holding the file
     * @param filename The file to be removed
     */
    private void deleteFile(String path, String filename) {
        Logger.logDebug(logTag, "Deleting file " + path + filename);
        if (!getFile(path, filename).delete()) {
            Logger.logError(logTag, "Could not delete file " + filename);
        }
    }

    private PostAdEvent readEventFile(String path, String filename) {
        // Any read or parse error is reported and gives null, which callers treat as a missing
        // event.
        try (BufferedReader br = new BufferedReader(new FileReader(getFile(path, filename)))) {
            Gson gson = new GsonBuilder().create();
            return gson.fromJson(br, PostAdEvent.class);
        } catch (Exception throwable) {
            CrashReportingTracker.INSTANCE.logException(throwable);
            Logger.logErrorWithThrowable(logTag, "Error reading PostAdEvent from file " + filename, throwable);
            return null;
        }
    }

    private String serializeEvent(PostAdEvent event) {
        // An empty string is returned on failure and writeFile still writes it.
        String json = "";

        try {
            Gson gson = new GsonBuilder().create();
            json = gson.toJson(event, PostAdEvent.class);
        } catch (Exception throwable) {
            // Log all errors if the event could not be serialized.
            Logger.logErrorWithThrowable(logTag, "Error when serializing ad to json", throwable);
        }

        return json;
    }

    /**
     * Returns false on any write error; an existing file is overwritten, not appended to.
     */
    private boolean writeFile(String path, String filename, String content) {
        boolean isSuccess = true;
        FileWriter fileWriter = null;

        // Attempt to create the file.
        try {
            File eventFile = getFile(path, filename);
            fileWriter = new FileWriter(eventFile);
            fileWriter.write(content);
            Logger.logDebug(logTag, "File "+ path + filename + " written");
        } catch (Exception throwable) {
            Logger.logError(logTag, "Error saving file " + filename);
            isSuccess = false;
        } finally {
            // Try to close the stream if necessary.
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (Exception throwable) {
                    Logger.logError(logTag, "Error closing file stream for file " + filename);
                }
            }
        }

        return isSuccess;
    }

    private File getPostDir() {
        return new File(AppInstance.getInstance().getFilesDir() + POST_AD_DIR);
    }

    private File getFailedDir() {
        return new File(AppInstance.getInstance().getFilesDir() + FAILED_POST_AD_DIR);
    }
}
