/*
 * Reports the progress, success and failure of a background ad post, both as sticky PostAdResult
 * events on the event bus and as system notifications. Progress uses one fixed notification id and
 * can promote the posting service to the foreground. Success and error notifications use a
 * per-post id, which is a base plus the event's offset; nextNotificationOffset hands out these
 * offsets from a persisted counter. The error path first stores the failed event, and the key it
 * returns ties the retry, edit and dismiss intents to that post. Success notifications are passed
 * through the configured customizers before being shown.
 */
package com.ebay.app.postAd.transmission;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.ebay.app.R;
import com.ebay.app.common.activities.NotificationMediatorActivity;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.networking.api.ApiErrorCode;
import com.ebay.app.common.networking.api.errors.ApiError;
import com.ebay.app.common.notifications.NotificationChannelIds;
import com.ebay.app.common.push.DismissNotificationsReceiver;
import com.ebay.app.common.push.NotificationTracker;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.ResourceProvider;
import com.ebay.app.myAds.activities.MyAdsActivity;
import com.ebay.app.myAds.activities.MyAdsAdDetailsActivity;
import com.ebay.app.postAd.activities.EditAdActivity;
import com.ebay.app.postAd.activities.PostActivity;
import com.ebay.core.logging.Logger;

import org.greenrobot.eventbus.EventBus;

import java.util.Arrays;

public class DefaultPostAdNotifier implements PostAdNotifier {
    private static final String TAG = Logger.tagFor(DefaultPostAdNotifier.class);

    private NotificationManager notificationManager;
    private ResourceProvider appContext;
    /**
     * Stores failed posts; the key returned by saveFailedEvent is what the retry, edit and dismiss
     * intents carry.
     */
    private PostAdStorage registry;
    /**
     * Applied in array order to success notifications only, so a later customizer can override
     * settings made by an earlier one.
     */
    private NotificationCustomizer[] customizers;
    private EventBus eventBus;

    public DefaultPostAdNotifier() {
        this((NotificationManager)AppInstance.getInstance().getSystemService(Context.NOTIFICATION_SERVICE),
             AppInstance.getInstance(),
             PostAdStorage.getInstance(),
             new NotificationCustomizer[] {new ActivateAdNotifier(), new PostAdNotificationBuilder()},
             EventBus.getDefault());
    }

    /**
     * Takes every collaborator from the caller; the no-argument constructor supplies the app-wide
     * singletons and two customizers.
     */
    DefaultPostAdNotifier(NotificationManager notificationManager,
                          ResourceProvider appContext,
                          PostAdStorage registry,
                          NotificationCustomizer[] customizers,
                          EventBus eventBus) {
        this.notificationManager = notificationManager;
        this.appContext = appContext;
        this.registry = registry;
        this.customizers = customizers;
        this.eventBus = eventBus;
    }

    /**
     * Notifies the user that the ad posting is in progress and shows the progress bar.
     *
     * @param postAdEvent    Info about the ad posting event
     * @param service        Service that the updates are being performed on
     * @param currentItem    The current image count, starting at 1.
     * @param totalItems     The total number of images.
     * @param completingPost A flag indicating we are waiting for the post to complete.
     */
    @Override
    public void updateProgress(PostAdEvent postAdEvent, Service service, int currentItem, int totalItems, boolean completingPost) {
        Logger.logDebug(TAG, "updateNotificationProgress - " + postAdEvent + " " + currentItem + "/" + totalItems);

        // Post the progress result on the event bus
        PostAdResult result = completingPost ? PostAdResult.create(postAdEvent.getAd()) : PostAdResult.createProgress(postAdEvent.getAd(), currentItem, totalItems);
        // Sticky posting keeps this latest result on the bus, so a subscriber that registers later
        // still receives the current state. When completingPost is set, a plain result is posted
        // instead of a progress one.
        eventBus.postSticky(result);

        // Create the fields
        String content;
        // While images remain, e.g. 2 of 5, the image text is shown; once currentItem reaches
        // totalItems the completing text is used.
        if (currentItem < totalItems) {
            content = appContext.getString(R.string.postAsyncProgressImageContent, currentItem, totalItems);
        } else {
            content = appContext.getString(R.string.postAsyncProgressCompletingContent, currentItem, totalItems);
        }
        String title = appContext.getString(R.string.postAsyncProgressTitle, postAdEvent.getAd().getTitle());

        // Prepare the notification and send it out
        NotificationCompat.Builder notificationBuilder = newBuilder()
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(android.R.drawable.stat_sys_upload)
                .setTicker(content)
                .setProgress(100, progressPercent(currentItem, totalItems), false)
                .setOngoing(true)
                .setCategory(NotificationCompat.CATEGORY_PROGRESS);
        applyChannel(notificationBuilder);
        Notification notification = notificationBuilder.build();
        // startForeground and notify use the same fixed id, so the foreground notification and the
        // posted one are a single entry. When service is null, only the plain notify happens.
        if (service != null) {
            service.startForeground(11479252, notification);
        }

        // Force removal of previous notifications and resend
        notificationManager.cancel(notificationId(postAdEvent));
        // The per-post id is cancelled first, so an earlier success or error notification for this
        // post disappears while progress shows under the shared fixed id.
        notificationManager.notify(11479252, notification);
        NotificationTracker.INSTANCE.trackPostAdInProgressReceived(AppInstance.getInstance());
    }

    @Override
    public void updateCompleted(PostAdEvent postAdEvent, Boolean preReview) {
        Logger.logDebug(TAG, "updateNotificationCompleted - " + postAdEvent);
        Ad ad = postAdEvent.getAd();
        // The result carries the per-post notification id and the preReview flag; the text below
        // is chosen from ad.isDelayed(), not from preReview.
        eventBus.postSticky(PostAdResult.createSuccess(ad, notificationId(postAdEvent), preReview));

        NotificationCompat.Builder builder = newBuilder().setContentTitle(appContext.getString(R.string.postAsyncSuccessTitle, ad.getTitle()));
        // Delayed ads get an expandable long text plus a short line for the collapsed view.
        if (ad.isDelayed()) {
            builder.setStyle(new androidx.core.app.NotificationCompat.BigTextStyle().bigText(appContext.getString(R.string.postAsyncSuccessPreReviewLongContent)))
                    .setContentText(appContext.getString(R.string.postAsyncSuccessPreReviewShortContent));
        } else {
            builder.setContentText(appContext.getString(R.string.postAsyncSuccessContent));
        }
        // Tapping opens the ad through the mediator activity; swiping it away reports a
        // PostAdSuccess dismissal keyed by the ad id; auto-cancel removes it on tap.
        builder.setContentIntent(createDetailsIntent(ad))
                .setDeleteIntent(DismissNotificationsReceiver.createPendingIntentForId(DismissNotificationsReceiver.NotificationType.PostAdSuccess, ad.getId()))
                .setSmallIcon(AppConfig.instanceOf().getAppTheme())
                .setColor(AppInstance.getInstance().getResources().getColor(R.color.notification_accent))
                .setCategory(NotificationCompat.CATEGORY_STATUS)
                .setAutoCancel(true);

        // Customizers run after the base fields are set, so they can replace them. Each one
        // receives the full notification id (base plus offset), not the raw offset.
        for (NotificationCustomizer customizer : customizers) {
            customizer.customize(builder, ad, notificationId(postAdEvent));
        }

        // Channel and maximum priority are applied after the customizers, so these two settings
        // always win over theirs.
        applyChannel(builder);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        postNotification(postAdEvent, builder.build());
        NotificationTracker.INSTANCE.trackPostAdCompletionReceived(AppInstance.getInstance());
    }

    @Override
    public void updateError(PostAdEvent postAdEvent, ApiError error) {
        Logger.logDebug(TAG, "updateNotificationError - " + postAdEvent);
        // Saving first yields the key that the result event and all three intents carry; a later
        // retry starts PostAdService with that key.
        String postAdId = registry.saveFailedEvent(postAdEvent);
        eventBus.postSticky(PostAdResult.createError(postAdEvent.getAd(), error, postAdId));

        PendingIntent retryIntent = createRetryIntent(postAdId);
        PendingIntent cancelIntent = createDismissIntent(postAdId);

        NotificationCompat.Builder builder;
        // For network failures a tap retries directly, with Retry and Cancel actions. For other
        // errors a tap opens editing with the error message, with Retry and Edit actions. Both
        // variants use the same dismiss intent.
        if (error.getErrorCode() == ApiErrorCode.NETWORK_FAILURE_ERROR) {
            builder = newBuilder()
                    .setContentTitle(appContext.getString(R.string.postAsyncErrorTitle, postAdEvent.getAd().getTitle()))
                    .setContentText(appContext.getString(R.string.NetworkIsNotAvailable))
                    .setSmallIcon(AppConfig.instanceOf().getAppTheme())
                    .setContentIntent(retryIntent)
                    .setDeleteIntent(cancelIntent)
                    .setCategory(NotificationCompat.CATEGORY_ERROR)
                    .addAction(R.drawable.ic_retry, appContext.getString(R.string.Retry), retryIntent)
                    .addAction(R.drawable.ic_deleteswipe, appContext.getString(R.string.Cancel), cancelIntent);
        } else {
            PendingIntent editIntent = createEditIntent(postAdEvent.getAd(), postAdId, error);
            builder = newBuilder()
                    .setContentTitle(appContext.getString(R.string.postAsyncErrorTitle, postAdEvent.getAd().getTitle()))
                    .setContentText(error.getMessage())
                    .setSmallIcon(AppConfig.instanceOf().getAppTheme())
                    .setContentIntent(editIntent)
                    .setDeleteIntent(cancelIntent)
                    .setCategory(NotificationCompat.CATEGORY_ERROR)
                    .addAction(R.drawable.ic_retry, appContext.getString(R.string.Retry), retryIntent)
                    .addAction(R.drawable.ic_edit_item, appContext.getString(R.string.Edit), editIntent);
        }

        applyChannel(builder);
        postNotification(postAdEvent, builder.setAutoCancel(true).build());
        NotificationTracker.INSTANCE.trackPostAdErrorReceived(AppInstance.getInstance());
    }

    private void applyChannel(NotificationCompat.Builder builder) {
        // Channel ids exist only from Android 8.0 (API 26); older versions skip the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(new NotificationChannelIds().getAsyncPostChannel());
        }
    }

    @Override
    public int nextNotificationOffset() {
        // The counter lives in private preferences, so offsets keep rising across restarts. The
        // value before the increment is returned: the first call gives 0, the next 1. apply()
        // writes asynchronously.
        SharedPreferences sharedPreferences = AppInstance.getInstance().getSharedPreferences("PostAdPrefix", Context.MODE_PRIVATE);
        int nextValue = sharedPreferences.getInt("PostCount", 0);
        sharedPreferences.edit().putInt("PostCount", nextValue + 1).apply();
        Logger.logDebug(TAG, "getNextNotificationOffset - returning " + nextValue);
        return nextValue;
    }

    /**
     * A null event is ignored. Only the per-post id is cancelled; the fixed progress id is left
     * alone.
     */
    public void cancelNotification(PostAdEvent postAdEvent) {
        if (postAdEvent != null) {
            notificationManager.cancel(notificationId(postAdEvent));
        }
    }

    private PendingIntent createDetailsIntent(Ad ad) {
        Intent intent = new Intent();
        intent.setClass(AppInstance.getInstance(), NotificationMediatorActivity.class);

        // The mediator receives the target screen's class name: ad details when the ad has an id,
        // otherwise the my-ads list.
        intent.putExtra("activity", ad.hasId() ? MyAdsAdDetailsActivity.class.getName() : MyAdsActivity.class.getName());
        intent.putExtra("adId=", ad.getId());

        intent.putExtra("gaEventName", "PushNotificationOpen");
        intent.putExtra("gaEventCategory", "MyAds");
        intent.putExtra("gaMyAd", ad.getId());
        intent.putExtra("PushTypeForTracking", "PostAdCompletion");

        // Hashing the id plus "view" keeps this request code apart from the edit intent for the
        // same ad. FLAG_UPDATE_CURRENT makes an existing matching pending intent take these new
        // extras.
        return PendingIntent.getActivity(AppInstance.getInstance(), (ad.getId() + "view").hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent createEditIntent(Ad ad, String postAdId, ApiError error) {
        Bundle args = new Bundle();
        // The error message travels inside a Bundle stored under the "args" extra.
        args.putString("failedPostErrorMessage", error.getMessage());

        Intent intent = new Intent();
        intent.setClass(AppInstance.getInstance(), NotificationMediatorActivity.class);
        // An ad that already has an id is sent to EditAdActivity; a new ad goes back to
        // PostActivity.
        intent.putExtra("activity", ad.hasId() ? EditAdActivity.class.getName() : PostActivity.class.getName());

        intent.putExtra("PushTypeForTracking", "PostAdCompletion");

        intent.putExtra("failedPostKey", postAdId);
        intent.putExtra("args", args);

        return PendingIntent.getActivity(AppInstance.getInstance(), (ad.getId() + "edit").hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent createRetryIntent(String postAdKey) {
        Intent intent = new Intent();
        intent.setClass(AppInstance.getInstance(), PostAdService.class);
        intent.putExtra("failedPostKey", postAdKey);

        intent.putExtra("PushTypeForTracking", "PostAdCompletion");

        // A service pending intent, so Retry restarts posting without opening a screen. The
        // request code comes from the key's hash.
        return PendingIntent.getService(AppInstance.getInstance(), postAdKey.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent createDismissIntent(String postAdKey) {
        return DismissNotificationsReceiver.createPostAdFailurePendingIntent(postAdKey);
    }

    private void postNotification(PostAdEvent postAdEvent, Notification notification) {
        notificationManager.notify(notificationId(postAdEvent), notification);
    }

    private int notificationId(PostAdEvent postAdEvent) {
        // Example: offset 3 gives 77289654 + 3 = 77289657. Distinct offsets therefore give each
        // post its own notification.
        return 77289654 + postAdEvent.getNotificationOffset();
    }

    private NotificationCompat.Builder newBuilder() {
        return new NotificationCompat.Builder(AppInstance.getInstance());
    }

    private int progressPercent(int currentItem, int totalItems) {
        // Counts completed images: 3 of 4 gives (3 − 1) / 4 × 100 = 50, and the first image shows
        // 0. The float cast keeps the division from truncating to 0.
        return (int) ((currentItem - 1) / (float) (totalItems) * 100);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DefaultPostAdNotifier that = (DefaultPostAdNotifier) o;

        // Compares customizers element by element, then the manager, the resource provider and the
        // registry; eventBus takes no part here or in hashCode.
        if (!Arrays.equals(customizers, that.customizers)) return false;
        if (notificationManager != null ? !notificationManager.equals(that.notificationManager) : that.notificationManager != null)
            return false;
        if (appContext != null ? !appContext.equals(that.appContext) : that.appContext != null)
            return false;
        return registry != null ? registry.equals(that.registry) : that.registry == null;
    }

    @Override
    public int hashCode() {
        // Mixes the same four fields with the usual factor of 31, consistent with equals.
        int result = customizers != null ? Arrays.hashCode(customizers) : 0;
        result = 31 * result + (notificationManager != null ? notificationManager.hashCode() : 0);
        result = 31 * result + (appContext != null ? appContext.hashCode() : 0);
        result = 31 * result + (registry != null ? registry.hashCode() : 0);
        return result;
    }
}
