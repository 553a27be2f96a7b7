package com.ebay.app;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;

/**
 * Each Robolectric test creates the Application anew, as a new process of the app would, while the
 * classes (and their static state) stay loaded from the test before. The chat library and the
 * notification centre let themselves be set going once a process (MessageBox.initialize,
 * NotificationCenter.initialize), so before each Application is created this gives them the state
 * of a new process. Registered in META-INF/services.
 */
public class NewProcess implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        notInitialized("com.belrevex.messageBox.MessageBox");
        notInitialized("com.belrevex.notificationCenter.NotificationCenter");
        noInstance("com.ebay.app.postAd.transmission.PostAdStorage");
    }

    /** The posts' queue is read again from the new process's files (the one before kept a post as uploading). */
    private static void noInstance(String className) {
        try {
            Class<?> type = Class.forName(className, true, Thread.currentThread().getContextClassLoader());
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void notInitialized(String className) {
        try {
            Class<?> type = Class.forName(className, true, Thread.currentThread().getContextClassLoader());
            Field initialized = type.getDeclaredField("initialized");
            initialized.setAccessible(true);
            initialized.setBoolean(null, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
