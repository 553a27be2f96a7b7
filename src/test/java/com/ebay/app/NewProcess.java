package com.ebay.app;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * Each Robolectric test creates the Application anew, as a new process of the app would, while the
 * classes (and their static state) stay loaded from the test before. The chat library and the
 * notification centre let themselves be set going once a process (MessageBox.initialize,
 * NotificationCenter.initialize), and the posts' queue (PostAdStorage) and the file provider's folders
 * are read once a process, so before each Application is created this gives them the state of a new
 * process. Registered in META-INF/services.
 */
public class NewProcess implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        setStatic("com.belrevex.messageBox.MessageBox", "initialized", false);
        setStatic("com.belrevex.notificationCenter.NotificationCenter", "initialized", false);
        // the posts' queue is read again from the new process's files (the one before kept a post as uploading)
        setStatic("com.ebay.app.postAd.transmission.PostAdStorage", "instance", null);
        // the file provider's folders (the camera's output) are read again under the new process's storage
        setStatic("androidx.core.content.FileProvider", "sCache", new HashMap<>());
    }

    private static void setStatic(String className, String fieldName, Object value) {
        try {
            Class<?> type = Class.forName(className, true, Thread.currentThread().getContextClassLoader());
            Field field = type.getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
