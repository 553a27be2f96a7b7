/*
 * Creates the PendingIntents and integer ids used by message-box notifications. Content intents
 * come from buildPendingIntent, which builds a back stack for the chat or inbox screen and then
 * puts the target class name and arguments as extras on the mediator activity intent at the top.
 * Ids come from two base constants plus a conversation id's hashCode. REQUEST_CODE alone marks the
 * group summary, REQUEST_CODE plus the hash marks a conversation notification and its content
 * intent, and REQUEST_CODE_REMOTE_INPUT plus the hash marks the reply broadcast.
 */
package com.ebay.app.messageBox.push.notifications;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.TaskStackBuilder;

import com.ebay.app.common.activities.NotificationMediatorActivity;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.messageBox.models.MBNotification;
import com.ebay.app.messageBoxSdk.activities.MessageBoxSdkActivity;
import com.ebay.app.messageBoxSdk.activities.MessageBoxSdkChatActivity;
import com.ebay.core.logging.Logger;

import java.util.List;

public class NotificationIntents {

    /**
     * Request code builds on this
     */
    private static final int REQUEST_CODE = 72079;


    /**
     * Request code base for message box reply actions
     */
    private static final int REQUEST_CODE_REMOTE_INPUT = 98712;


    /**
     * TAG for logging
     */
    private static final String TAG = Logger.tagFor(NotificationIntents.class);

    /**
     * Every summary content intent uses the same fixed request code, so each new one updates the
     * same PendingIntent's extras.
     */
    private static PendingIntent createIntent(MBNotification notification) {
        return buildPendingIntent(notification, REQUEST_CODE);
    }

    /**
     * A null notification or an empty conversation id targets the inbox activity with no
     * conversation_id. Otherwise the chat activity is the target and receives the id in the
     * arguments bundle.
     */
    private static PendingIntent buildPendingIntent(MBNotification notification, int requestCode) {
        AppInstance appInstance = AppInstance.getInstance();
        Bundle args = new Bundle();
        args.putBoolean("fromNotification", true);
        Intent parentIntent = NotificationMediatorActivity.createIntent(appInstance);
        Class activityCls = MessageBoxSdkActivity.class;
        if (notification != null && !TextUtils.isEmpty(notification.mConversationId)) {
            activityCls = MessageBoxSdkChatActivity.class;
            args.putString("conversation_id", notification.mConversationId);
        }

        // The parent stack declared for the target class comes first, and the mediator intent is
        // appended last.
        TaskStackBuilder taskBuilder = TaskStackBuilder.create(appInstance)
                .addParentStack(activityCls).addNextIntent(parentIntent);
        // The last intent in the stack is the mediator added above. It carries the target class
        // name and arguments as extras instead of launching the target directly.
        Intent intent = taskBuilder.editIntentAt(taskBuilder.getIntentCount() - 1);
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra("activity", activityCls.getName());
        intent.putExtra("args", args);
        intent.putExtra("PushTypeForTracking", "NewMessage");
        Logger.logDebug(TAG, "Pending intent for notification: " + intent.getData());
        // FLAG_UPDATE_CURRENT keeps an existing PendingIntent with this request code and replaces
        // its extras with the new ones.
        return taskBuilder.getPendingIntent(requestCode, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Requires a non-null record whose conversation id is non-null, since the id's hashCode is
     * taken.
     */
    public static int getNotificationId(MBNotification notification) {
        return getNotificationId(notification.mConversationId);
    }

    /**
     * Exactly one record opens that conversation; any other count opens the inbox. Both use the
     * shared summary request code.
     */
    public PendingIntent getPendingIntent(List<MBNotification> existingNotifications) {
        if (existingNotifications.size()==1) {
            return createIntent(existingNotifications.get(0));
        }
        return createIntent(null);
    }

    public static int getNotificationId(String conversationId) {
        // Int addition wraps on overflow, and different ids can collide. Example: for id a,
        // hashCode 97 gives 72079 + 97 = 72176.
        return REQUEST_CODE + conversationId.hashCode();
    }

    public int getDefaultId() {
        // This is the id the group summary is posted and cancelled under.
        return REQUEST_CODE;
    }

    public PendingIntent createConversationIntent(MBNotification notification) {
        // The request code equals the conversation's notification id, so each conversation keeps
        // its own content intent apart from the summary's.
        return buildPendingIntent(notification, getNotificationId(notification));
    }

    /**
     * Sends an explicit broadcast to the reply receiver carrying conversation_id, with a
     * per-conversation request code so replies for different conversations do not overwrite each
     * other's extras.
     */
    public PendingIntent createReplyPendingIntent(Context mContext, MBNotification notification) {
        Intent replyIntent = new Intent(Intent.ACTION_SEND);
        replyIntent.setClass(mContext, ConversationRemoteInputReceiver.class);
        replyIntent.putExtra("conversation_id", notification.mConversationId);
        return PendingIntent.getBroadcast(mContext, getRequestCode(notification.mConversationId), replyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    protected static int getRequestCode(String id) {
        // Same hash scheme on a different base; for id a this gives 98712 + 97 = 98809.
        return REQUEST_CODE_REMOTE_INPUT + id.hashCode();
    }
}
