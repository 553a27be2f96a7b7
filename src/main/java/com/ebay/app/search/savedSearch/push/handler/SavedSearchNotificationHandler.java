/*
 * Turns a saved-search push message into one system notification that groups the unseen alerts.
 * handleSavedSearchPush looks up the search stored for the alert id. showSavedSearchNotification
 * extracts the message text, records it through SavedSearchNotificationStore to get the running
 * list of bodies, and picks the screen to open. postNotification then builds and posts the
 * notification. Notification id 10000000 is shared with the store's clearSavedSearches, which
 * cancels the notification and resets the list.
 */
package com.ebay.app.search.savedSearch.push.handler;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.ebay.app.R;
import com.ebay.app.common.activities.NotificationMediatorActivity;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.notifications.NotificationChannelIds;
import com.ebay.app.common.push.DismissNotificationsReceiver;
import com.ebay.app.common.push.NotificationCompatFactory;
import com.ebay.app.common.push.NotificationTracker;
import com.ebay.app.common.push.handler.BasePushHandler;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.ViewUtils;
import com.ebay.app.search.models.SearchParametersFactory;
import com.ebay.app.search.savedSearch.activities.SavedSearchActivity;
import com.ebay.app.search.savedSearch.activities.SavedSearchAdListActivity;
import com.ebay.core.logging.Logger;

import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

public class SavedSearchNotificationHandler extends BasePushHandler {

    private final String logTag = Logger.tagFor(SavedSearchNotificationHandler.class);
    private final SavedSearchNotificationStore searchStore;
    private final NotificationCompatFactory pushHelper;

    /**
     * Takes the store and notification factory as parameters so they can be replaced, while the
     * no-argument constructor supplies default instances.
     */
    public SavedSearchNotificationHandler(SavedSearchNotificationStore searchStore, NotificationCompatFactory pushHelper) {
        this.searchStore = searchStore;
        this.pushHelper = pushHelper;
    }

    public SavedSearchNotificationHandler() {
        this(new SavedSearchNotificationStore(), new NotificationCompatFactory());
    }

    public void handleSavedSearchPush(Bundle bundle) {
        String alertId = bundle.getString("alertId");

        // Without an alert id nothing can be looked up, so the push is dropped after logging.
        if (TextUtils.isEmpty(alertId)) {
            Logger.logError(logTag, "Error no alertId included in saved search push, aborting processing");
            return;
        }

        // The search parameters and their description live in a separate preferences file, keyed
        // by the alert id and by the alert id plus description, not in the store's alert list.
        SharedPreferences preferences = AppInstance.getInstance().getSharedPreferences("SavedSearchSharedPrefs", Context.MODE_PRIVATE);
        String searchParamsJson = preferences.getString(alertId, null);
        String filterDescription = preferences.getString(alertId + "description", null);
        // A missing description does not block the notification, but missing search parameters do.
        if (searchParamsJson != null) {
            showSavedSearchNotification(bundle, alertId, filterDescription, searchParamsJson);
        } else {
            Logger.logError(logTag, "Error retrieving this alert from server. Please confirm this alert is valid for this user");
        }
    }

    @Override
    public String getChannelId() {
        return new NotificationChannelIds().getSavedSearchChannel();
    }

    private void showSavedSearchNotification(Bundle bundle, String alertId, String filterDescription, String searchParamsJson) {
        Context context = AppInstance.getInstance();
        String messageBody;
        // The body comes from the notification payload when history is enabled. Otherwise the
        // title extra holds JSON whose body field is the text, and any parse failure stops
        // processing before anything is recorded.
        if (AppConfig.instanceOf().isHistoryEnabled()) {
            messageBody = bundle.getString("gcm.notification.body");
        } else {
            try {
                JSONTokener tokener = new JSONTokener(bundle.getString("title"));
                JSONObject jsonObject = new JSONObject(tokener);
                messageBody = jsonObject.getString("body");
            } catch (Exception e) {
                Logger.logErrorWithThrowable(logTag, "Error parsing json within push or saved search push message", e);
                return;
            }
        }
        // Recording before counting means a new alert is included in the list. The list size
        // selects the plural title and body, and the body is formatted with this message and the
        // count.
        List<String> bodyList = searchStore.recordAlert(alertId, messageBody);
        int savedSearchNotificationTitle = R.plurals.savedSearchNotificationTitle;
        String title = context.getResources().getQuantityString(savedSearchNotificationTitle, bodyList.size());
        int savedSearchNotificationBody = R.plurals.savedSearchNotificationBody;
        String body = context.getResources().getQuantityString(savedSearchNotificationBody, bodyList.size(), messageBody, bodyList.size());

        Intent intent = null;
        Class activity = null;
        Bundle extras = new Bundle();
        extras.putBoolean("fromAlert", true);
        // With exactly one unseen alert, the notification opens that search's results directly and
        // carries its id, title and parsed parameters. With more than one, it opens the
        // saved-search list.
        if (bodyList.size() == 1) {
            activity = SavedSearchAdListActivity.class;
            extras.putString("SavedSearchId", alertId);
            extras.putString("com.ebay.app.ACTION_BAR_TITLE", filterDescription);
            extras.putBoolean("IS_SAVED_SEARCH", true);
            extras.putParcelable("search-parameters", SearchParametersFactory.getInstance().createSearchParameters(searchParamsJson));
        } else {
            activity = SavedSearchActivity.class;
        }
        intent = NotificationMediatorActivity.createIntentForActivity(context, activity);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // The parent stack gives the opened screen a back stack. The extras, including the
        // fromAlert flag both activities check, go on the last intent, which targets that screen.
        stackBuilder.addParentStack(activity);
        stackBuilder.addNextIntent(intent);
        Intent pendingIntent = stackBuilder.editIntentAt(stackBuilder.getIntentCount() - 1);
        // editIntentAt may return null, in which case the notification opens without the args
        // bundle and the tracking extra.
        if (pendingIntent != null) {
            pendingIntent.setAction(Intent.ACTION_VIEW);
            pendingIntent.putExtra("args", extras);
            pendingIntent.putExtra("PushTypeForTracking", "SavedSearch");
        }

        // FLAG_UPDATE_CURRENT with a fixed request code reuses one pending intent and overwrites
        // its extras, so a tap opens the screen chosen for the latest alert.
        PendingIntent builtIntent = stackBuilder.getPendingIntent(10000000, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent dismissIntent = DismissNotificationsReceiver.createPendingIntent(DismissNotificationsReceiver.NotificationType.SavedSearch);
        postNotification(context, bodyList, title, body, builtIntent, dismissIntent);
    }

    private void postNotification(Context context, List<String> bodyList, String title, String body, PendingIntent builtIntent, PendingIntent dismissIntent) {
        // The notification type is tracked only when the channel is enabled, while receipt is
        // tracked after every post.
        if (isChannelEnabled(context)) {
            trackNotificationType(getChannelId());
        }
        NotificationCompat.Builder builder = pushHelper.createChannelBuilder(context);
        builder.setSmallIcon(AppConfig.instanceOf().getAppTheme())
                .setContentTitle(title)
                .setDefaults(NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS)
                .setSound(ViewUtils.getSoundUri(AppConfig.instanceOf().getDefaultInt()))
                .setContentText(body)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setOnlyAlertOnce(true)
                .setContentIntent(builtIntent)
                .setColor(AppInstance.getInstance().getResources().getColor(R.color.notification_accent))
                .setDeleteIntent(dismissIntent)
                .setCategory(NotificationCompat.CATEGORY_RECOMMENDATION);
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        // Each recorded body becomes one inbox line, so the expanded notification lists every
        // alert stored since the last clear.
        for (String message : bodyList) {
            inboxStyle.addLine(message);
        }
        builder.setStyle(inboxStyle);
        // Notification channels exist only from Android 8.0, so the channel id is set only on
        // those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(getChannelId());
        }
        // Reusing id 10000000 replaces the earlier saved-search notification instead of adding
        // another one, and setOnlyAlertOnce keeps the replacement from alerting again while it is
        // still showing.
        pushHelper.getNotificationManager(context).notify(10000000, builder.build());
        NotificationTracker.INSTANCE.trackNotificationReceived(context, getChannelId());
    }

}
