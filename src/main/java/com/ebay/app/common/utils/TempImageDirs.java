/*
 * Holds two image scratch directories, for editing and for sharing, under the app's cache. The
 * static block resolves and creates them once, preferring external cache over internal. Both clear
 * methods delete and recreate their directory on a new background thread. If AppInstance is null
 * at class load, both paths stay null, the getters return null and the clear methods skip the
 * deletion.
 */
package com.ebay.app.common.utils;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

import com.ebay.app.common.events.ResetEvent;

public class TempImageDirs {
    private static String editTmpDir;
    private static String shareTmpDir;

    static {
        if (AppInstance.getInstance() != null) {
            File externalCacheDir = AppInstance.getInstance().getExternalCacheDir();

            if (externalCacheDir != null) {
                editTmpDir = externalCacheDir.getPath() + File.separator + "editTmpImages";
                shareTmpDir = externalCacheDir.getPath() + File.separator + "shareTmpImages";
            } else {
                // Internal cache is used when external storage is unavailable.
                editTmpDir = AppInstance.getInstance().getCacheDir().getPath() + File.separator + "editTmpImages";
                shareTmpDir = AppInstance.getInstance().getCacheDir().getPath() + File.separator + "shareTmpImages";
            }

            ( new File(editTmpDir) ).mkdirs();
            ( new File(shareTmpDir) ).mkdirs();
        }
    }

    /**
     * Runs on a new thread and returns at once. It also removes "temp_picture" under the external
     * cache when that exists, then recreates an empty edit directory.
     */
    public static void clearEditTmpImages() {
        Thread t = new Thread() {
            @Override
            public void run() {
                if (editTmpDir != null) {
                    String tempPictureDir = getTempPictureDir();
                    if (tempPictureDir != null) {
                        MiscUtils.deleteRecursively(tempPictureDir);
                    }
                    File dir = new File(editTmpDir);
                    MiscUtils.deleteRecursively(editTmpDir);
                    dir.mkdirs();
                }
            }
        };

        t.start();
    }

    private static String getTempPictureDir() {
        File externalCacheDir = AppInstance.getInstance().getExternalCacheDir();

        if (externalCacheDir != null) {
            return externalCacheDir.getPath() + File.separator + "temp_picture";
        } else {
            return null;
        }
    }

    /**
     * Posts ResetEvent after clearing, even when shareTmpDir is null; the event is posted from the
     * worker thread.
     */
    public static void clearShareTmpImages() {
        Thread t = new Thread() {
            @Override
            public void run() {
                if (shareTmpDir != null) {
                    File dir = new File(shareTmpDir);

                    MiscUtils.deleteRecursively(dir.getPath());
                    dir.mkdirs();
                }
                EventBus.getDefault().post(new ResetEvent());
            }
        };

        t.start();
    }

    public static String getEditTmpDir() {
        return editTmpDir;
    }

    public static String getShareTmpDir() {
        return shareTmpDir;
    }
}
