package com.ebay.app.messageBox;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.messageBox.models.MBNotification;
import com.ebay.app.messageBox.models.MBNotificationList;
import com.ebay.core.logging.Logger;

import java.io.StringWriter;
import java.util.Iterator;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Serialises/Adds/Removes notifications from SharedPreferences
 */
public class MBNotificationStore {
    private static final String TAG = "h";

    /**
     * Removes every key in this preferences file, not only the notification list.
     */
    public void clear() {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Remove messages for a conversation id from the shared prefs
     * @param conversationId the conversation id
     */
    public void removeConversation(String conversationId) {
        SharedPreferences preferences = getPreferences();
        // A missing or unparseable value gives an empty list, which is then written back.
        MBNotificationList list = deserialize(preferences.getString("MessageBoxUnreadNotifications", ""));

        Iterator<MBNotification> iterator = list.notifications.iterator();

        while(iterator.hasNext()) {
            MBNotification notification = iterator.next();

            // Every notification for the conversation is removed, not only the first.
            if (notification.mConversationId.equals(conversationId)) {
                iterator.remove();
            }
        }

        SharedPreferences.Editor editor = preferences.edit();
        // If serializing fails, an empty string is stored, and deserialize later reads it as an
        // empty list.
        editor.putString("MessageBoxUnreadNotifications", serialize(list));
        editor.apply();
    }

    /**
     * Add an MBNotification
     *
     * @param notification Notification to add to the list
     * @return the updated notification list
     */

    public MBNotificationList addNotification(MBNotification notification) {
        SharedPreferences preferences = getPreferences();
        // Read from the same preferences file and key that the write below uses.
        MBNotificationList list = getNotifications();
        mergeNotification(list, notification);

        SharedPreferences.Editor editor = preferences.edit();
        String serializedValue = serialize(list);
        editor.putString("MessageBoxUnreadNotifications", serializedValue);
        // apply writes in the background; the returned list already includes the merge.
        editor.apply();

        return list;
    }

    /**
     *
     * @return The notification preferences
     */
    protected SharedPreferences getPreferences() {
        Context context = AppInstance.getInstance();
        // The file name and the key inside it are the same string.
        return context.getSharedPreferences("MessageBoxUnreadNotifications", Context.MODE_PRIVATE);
    }

    /**
     * Merge the added notification into the existing list of notifications. If a notification for the same
     * conversation already exists, add the new messages to it and move it to the top of the list which will
     * make it the most recent
     *
     * @param notificationList The existing list of notifications to add to
     * @param notification The added notification
     */
    private void mergeNotification(MBNotificationList notificationList, MBNotification notification) {
        // At most one existing entry per conversation is merged: the first match is moved to index
        // 0 and the method returns.
        Iterator<MBNotification> iterator = notificationList.notifications.iterator();

        while (iterator.hasNext()) {
            MBNotification listNotification = iterator.next();

            if (listNotification.mConversationId.equals(notification.mConversationId)) {
                //Rewrite the list elements, remove and put into the first element
                listNotification.mMessages.addAll(notification.mMessages);
                // The new name, photo and title replace the stored ones, while the messages were
                // appended, keeping the old ones.
                listNotification.mUsername = notification.mUsername;
                listNotification.mPhotoUrl = notification.mPhotoUrl;
                listNotification.mTitle = notification.mTitle;
                iterator.remove();
                // Index 0 holds the most recent conversation.
                notificationList.notifications.add(0, listNotification);
                return;
            }
        }

        //If we get to this point there isn't an existing entry, add to the top of the list
        notificationList.notifications.add(0, notification);
    }

    /**
     * Write the MBNotificationList out to a string
     * @param object the object to serialise
     * @return the serialised object
     */
    private String serialize(Object object) {
        String xmlText = "";
        try {
            // Simple XML's Persister writes the object as XML.
            Serializer serializer = new Persister();
            StringWriter writer = new StringWriter();
            serializer.write(object, writer);
            xmlText = writer.toString();
        } catch (Exception e) {
            Logger.logErrorWithThrowable(TAG, "Problem serializing MBNotificationList", e);
        }

        return xmlText;
    }

    /**
     * Read the notification list out of its serialised form
     *
     * @param notificationStrings the serialised notification list
     * @return the parsed list, or an empty list if there is none or it can't be parsed
     */
    private MBNotificationList deserialize(String notificationStrings) {
        try {
            // Empty input skips parsing and falls through to the new empty list.
            if (!TextUtils.isEmpty(notificationStrings)) {
                Serializer serializer = new Persister();
                return serializer.read(MBNotificationList.class, notificationStrings);
            }
        } catch (Exception e) {
            Logger.logErrorWithThrowable(TAG, "Could not parse notification stored in shared prefs " + e.getMessage(), e);
        }

        return new MBNotificationList();
    }

    /**
     * Get the currently stored collection of notifications
     * @return the currently stored list of notifications.
     */
    public MBNotificationList getNotifications() {
        SharedPreferences preferences = getPreferences();
        return deserialize(preferences.getString("MessageBoxUnreadNotifications", ""));
    }
}
