/*
 * Stores a single object of type T as JSON in a file under the app's files directory and reads it
 * back. Subclasses supply four things: the Gson type token, the base file name, a log tag, and
 * whether the file name carries the default locale. save, load and clear each lock on the
 * instance's runtime class, so instances of the same subclass take turns on their file. Errors are
 * logged, not thrown. load returns null for a missing or unreadable file, and a failed save
 * deletes any file it left behind.
 */
package com.ebay.app.common;

import com.ebay.app.common.utils.AppInstance;
import com.ebay.core.logging.Logger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Locale;

/**
 * This is a simple JSON file cache that is used by various types to populate their information.
 * @param <T> The type stored in the cache
 */
public abstract class JsonFileCache<T> {

    public void save(T object) {
        // The monitor is the runtime Class object, so every instance of one subclass shares it.
        // Instances of different subclasses do not block each other.
        synchronized (getClass()) {
            try {
                File cacheFile = getCacheFile();

                // The old file is removed before recreating it, so the write below always starts
                // from an empty file.
                if (cacheFile.exists())
                    cacheFile.delete();

                cacheFile.createNewFile();

                if (cacheFile.exists()) {
                    FileOutputStream fileOutputStream = new FileOutputStream(cacheFile);
                    JsonWriter jsonWriter = new JsonWriter(new OutputStreamWriter(fileOutputStream));
                    try {
                        Gson gson = new GsonBuilder().create();
                        gson.toJson(object, getTypeToken().getType(), jsonWriter);
                        Logger.logDebug(getLogTag(), "json cache file written.");
                    }
                    finally {
                        // The nested finally closes the FileOutputStream even if flushing or
                        // closing the JsonWriter throws.
                        try {
                            jsonWriter.flush();
                            jsonWriter.close();
                        }
                        finally {
                            fileOutputStream.close();
                        }
                    }
                }

                Logger.logDebug(getLogTag(), getCacheName() + " file cached");

            } catch (Exception ex) {
                Logger.logErrorWithThrowable(getLogTag(), "Error caching file", ex);
                // The half-written file is deleted so a later load does not parse truncated JSON.
                // A failure to delete is only logged.
                File cacheFile = getCacheFile();
                try {
                    if (cacheFile.exists()) {
                        cacheFile.delete();
                        Logger.logError(getLogTag(), "Deleted cache file created when exception seen");
                    }
                } catch (Exception ex2) {
                    Logger.logErrorWithThrowable(getLogTag(), "Could not delete cache file created when exception seen", ex2);
                }
            }
        }


    }

    public T load() {
        synchronized (getClass()) {
            try {
                File cacheFile = getCacheFile();
                if (!cacheFile.exists()) {
                    return null;
                }
                InputStream fileInputStream = new FileInputStream(cacheFile);
                try {
                    Gson gson = new GsonBuilder().create();

                    // The same TypeToken is used as in save, so the generic type written is the
                    // one read back. Parse errors fall to the catch below and yield null.
                    return gson.fromJson(new InputStreamReader(fileInputStream), getTypeToken()
                            .getType());
                }
                finally {
                    fileInputStream.close();
                }
            } catch (Exception e) {
                Logger.logErrorWithThrowable(getLogTag(), "Error reading cached file", e);
                return null;
            }
        }
    }

    public void clear() {
        synchronized (getClass()) {
            // The boolean result of delete is ignored, so clearing a cache that has no file does
            // nothing.
            getCacheFile().delete();
        }
    }

    /** Same as clear. */
    public void clearCache() {
        clear();
    }

    private File getCacheFile() {
        // For example, a cache name of "Categories" under the default locale en_US gives
        // "categories_en_us.json" when localized and "categories.json" when not. The whole name is
        // lowercased.
        String locale = Locale.getDefault().toString();
        if (isLocalized()) {
            return new File(AppInstance.getInstance().getFilesDir(),
                            String.format(getCacheName() + "_%s.json", locale).toLowerCase());
        }
        else {
            return new File(AppInstance.getInstance().getFilesDir(),
                            String.format(getCacheName() + ".json").toLowerCase());
        }
    }

    public abstract TypeToken getTypeToken();

    public abstract String getCacheName();

    public abstract String getLogTag();

    /**
     * When true, each default locale gets its own file, so changing the locale reads a different
     * file and leaves the old one in place.
     */
    public abstract boolean isLocalized();

}
