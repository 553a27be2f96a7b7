/*
 * Turns a bump-up push message into a low-priority promotional notification that opens
 * BumpUpActivity with an upsell order for the pushed ad. handlePush checks the adId and builds the
 * back stack and pending intent. It then takes the body either from the notification body key or
 * from a JSON string under "title", and passes everything to showNotification. showNotification
 * builds the notification, posts it and records tracking. One lazily created instance keeps the
 * application context it fetched when it was constructed.
 */
package com.ebay.app.featurePurchase.bumpup;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.ebay.app.R;
import com.ebay.app.common.activities.NotificationMediatorActivity;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.notifications.NotificationChannelIds;
import com.ebay.app.common.push.NotificationCompatFactory;
import com.ebay.app.common.push.NotificationTracker;
import com.ebay.app.common.push.handler.BasePushHandler;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.ViewUtils;
import com.ebay.app.featurePurchase.FeatureConstants;
import com.ebay.app.featurePurchase.activities.BumpUpActivity;
import com.ebay.app.featurePurchase.models.PurchasableItemOrder;
import com.ebay.core.logging.Logger;

import org.json.JSONObject;
import org.json.JSONTokener;

import kotlin.text.StringsKt;

public class BumpUpPushHandler extends BasePushHandler {

    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed handler.
     */
    private static volatile BumpUpPushHandler instance;
    private static final Object LOCK = new Object();

    private Context context;
    private static final String TAG = Logger.tagFor(BumpUpPushHandler.class);

    private BumpUpPushHandler() {
        context = AppInstance.getInstance();
    }

    /**
     * The unlocked null test skips locking once the instance exists. The second test inside the
     * lock stops two threads that both saw null from each creating a handler.
     */
    public static BumpUpPushHandler getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new BumpUpPushHandler();
                }
            }
        }
        return instance;
    }

    /**
     * Posts nothing and only logs when the bundle is null, adId is missing, empty or not int text,
     * or the body cannot be read.
     */
    public void handlePush(Bundle pushMessage) {
        if (pushMessage != null) {
            String adId = pushMessage.getString("adId");

            // toIntOrNull returns null for text that is not a valid Int, including values out of
            // Int range, so parseInt below does not throw.
            if (!TextUtils.isEmpty(adId) && StringsKt.toIntOrNull(adId) != null) {
                // The ad id offset by 20000000 serves as both the notification id and the
                // pending-intent request code, e.g. adId "123" gives 20000123. A later push for
                // the same ad therefore replaces the earlier notification.
                int notificationId = Integer.parseInt(adId) + 20000000;
                Bundle featureBundle = new Bundle();
                PurchasableItemOrder order = new PurchasableItemOrder(adId, FeatureConstants.SellingPoint.UPSELL);

                featureBundle.putParcelable("feature_order", order);

                Intent notificationIntent = NotificationMediatorActivity.createIntentForActivity(context, BumpUpActivity.class);
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(context)
                        .addParentStack(BumpUpActivity.class)
                        .addNextIntent(notificationIntent);

                // Takes the last intent back from the builder so the action and extras set below
                // are on the intent the pending intent launches.
                notificationIntent = stackBuilder.editIntentAt(stackBuilder.getIntentCount() - 1);
                notificationIntent.setAction(Intent.ACTION_VIEW);

                notificationIntent.putExtra("args", featureBundle);
                notificationIntent.putExtra("PushTypeForTracking", "BumpUp");
                // FLAG_UPDATE_CURRENT overwrites the extras of an existing pending intent with the
                // same request code, so a repeat push for an ad carries the newest order.
                PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT);

                String title = String.format(context.getString(R.string.PushNotificationTitle), context.getString(R.string.app_name));
                String body = "";
                // With history enabled the body is read as plain text. Otherwise the "title" extra
                // must hold a JSON object with a "body" field, and any parsing failure logs and
                // returns without posting anything.
                if (AppConfig.instanceOf().isHistoryEnabled()) {
                    body = pushMessage.getString("gcm.notification.body");
                } else {
                    try {
                        JSONTokener jsonParser = new JSONTokener(pushMessage.getString("title"));
                        JSONObject jsonObject = new JSONObject(jsonParser);
                        body = jsonObject.getString("body");
                    } catch (Exception e) {
                        Logger.logErrorWithThrowable(TAG, "Error parsing json within bumpup push notification, aborting", e);
                        return;
                    }
                }

                showNotification(title, body, resultPendingIntent, notificationId);

            } else {
                Logger.logError(TAG,"Could not get ad id from bump up notification, aborting");
            }
        } else {
            Logger.logError(TAG, "handlePush called, but pushMessage bundle was null");
        }
    }

    /**
     * The notification type is tracked only when the channel is enabled, but the notification is
     * built, posted and counted as received either way.
     */
    protected void showNotification(String title, String body, PendingIntent resultPendingIntent, int notificationId) {

        if (isChannelEnabled(context)) {
            trackNotificationType(getChannelId());
        }

        NotificationCompatFactory notificationCompatFactory = new NotificationCompatFactory();
        NotificationCompat.Builder notificationBuilder = notificationCompatFactory.createChannelBuilder(context);

        notificationBuilder
                .setStyle(notificationCompatFactory.createAction().bigText(body))
                .setSmallIcon(AppConfig.instanceOf().getAppTheme())
                .setContentTitle(title)
                .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE)
                .setSound(ViewUtils.getSoundUri(AppConfig.instanceOf().getDefaultInt()))
                .setContentText(body)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_LOW)
                .setCategory(Notification.CATEGORY_PROMO)
                .setOnlyAlertOnce(true)
                .setColor(context.getResources().getColor(R.color.notification_accent))
                .setContentIntent(resultPendingIntent);

        // Notification channels exist only from Android O, so the channel id is set only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder.setChannelId(getChannelId());
        }

        // Posting with an id already in use replaces that notification instead of adding another.
        notificationCompatFactory.getNotificationManager(context).notify(notificationId, notificationBuilder.build());

        NotificationTracker.INSTANCE.trackNotificationReceived(context, getChannelId());
    }

    /**
     * The same bump-up channel id is used for type tracking, received tracking and the
     * notification's channel.
     */
    @Override
    public String getChannelId() {
        NotificationChannelIds channelIds = new NotificationChannelIds();
        return channelIds.getBumpUpChannel();
    }

}
