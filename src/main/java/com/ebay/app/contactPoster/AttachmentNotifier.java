/*
 * Posts the Android notifications for the attachment upload run by
 * AttachmentUploadAndEmailService. There are three kinds: an ongoing progress notice that also
 * makes the calling service a foreground service, an error notice with Retry and Cancel actions,
 * and a success notice naming the email address. The progress and error notices share
 * uploadNotificationId, so an error replaces the progress notice in place. Each success notice
 * gets a fresh id. One lazily built instance holds the context and the NotificationCompatFactory,
 * which creates channel builders and reaches the system NotificationManager.
 */
package com.ebay.app.contactPoster;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import androidx.core.app.NotificationCompat;

import com.ebay.app.R;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.notifications.NotificationChannelIds;
import com.ebay.app.common.push.NotificationCompatFactory;
import com.ebay.app.common.push.NotificationTracker;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.contactPoster.services.AttachmentUploadAndEmailService;
import com.ebay.core.logging.StringUtils;

public class AttachmentNotifier {

    private Context context;
    private NotificationCompatFactory notificationManager;

    /**
     * Shared by the progress and error notifications, so each posting replaces the previous one
     * instead of stacking.
     */
    private int uploadNotificationId = 10001;
    /**
     * Static counter for success notifications. The constructor resets it to notificationIdBase
     * (2000) and showResumeSuccess increments it before posting, so the first success uses 2001
     * and the next uses 2002.
     */
    private static int successNotificationId;
    private int notificationIdBase = 2000;

    private static AttachmentNotifier instance;

    private AttachmentNotifier(Context context, NotificationCompatFactory notificationManager) {
        this.context = context;
        this.notificationManager = notificationManager;
        successNotificationId = notificationIdBase;
    }

    private AttachmentNotifier(Context context) {
        this(context, new NotificationCompatFactory());
    }

    /**
     * Returns the single instance. The context passed on the first call is kept for every later
     * call, and contexts passed later are ignored.
     */
    public static AttachmentNotifier getInstance(Context context) {
        if (instance == null) {
            instance = new AttachmentNotifier(context);
        }
        return instance;
    }

    /**
     * Must be called from the running upload service. startForeground ties the indeterminate
     * progress notification to that service, the same notification is then posted through the
     * manager, and the upload is recorded by NotificationTracker.
     */
    public void showUploadNotification(Service attachmentUploadService) {

        NotificationCompat.Builder builder = notificationManager.createChannelBuilder(context)
                .setContentTitle(context.getString(R.string.upload_attachment_notification_title))
                .setContentText(context.getString(R.string.upload_attachment_notification_text))
                .setSmallIcon(AppConfig.instanceOf().getAppTheme())
                .setColor(AppInstance.getInstance().getResources().getColor(R.color.notification_accent))
                .setProgress(0, 0, true)
                .setTicker(context.getString(R.string.upload_attachment_notification_title));

        // Channel ids exist only from Android O, so on older versions the notification is built
        // without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(new NotificationChannelIds().getAttachmentUploadChannel());
        }
        Notification notification = builder.build();
        attachmentUploadService.startForeground(uploadNotificationId, notification);
        notificationManager.getNotificationManager(context).notify(uploadNotificationId, notification);
        NotificationTracker.INSTANCE.trackAttachmentUploadReceived(context);
    }

    /**
     * Replaces the progress notification with an error that carries Retry and Cancel buttons. A
     * blank or null message falls back to the generic error text.
     */
    public void showUploadError(String errorMessage) {

        Intent retryIntent = new Intent(context, AttachmentUploadAndEmailService.class);
        retryIntent.setAction("com.ebay.app.action.retryAttachmentUpload");

        // Both PendingIntents use request code 0, but their actions differ. The system therefore
        // keeps them as two distinct intents, and each button starts the service with its own
        // action.
        PendingIntent retryAttachmentPendingIntent = PendingIntent.getService(context, 0, retryIntent, 0);

        Intent cancelIntent = new Intent(context, AttachmentUploadAndEmailService.class);
        cancelIntent.setAction("com.ebay.app.action.cancelAttachmentUpload");

        PendingIntent cancelAttachmentPendingIntent = PendingIntent.getService(context, 0, cancelIntent, 0);

        // Prefer the given error message over the default generic one.
        if(StringUtils.isBlank(errorMessage)) {
            errorMessage = context.getString(R.string.upload_attachment_error_notification_text);
        }
        NotificationCompat.Builder builder = notificationManager.createChannelBuilder(context)
                .setContentTitle(context.getString(R.string.oops))
                .setContentText(errorMessage)
                .setSmallIcon(AppConfig.instanceOf().getAppTheme())
                .setColor(AppInstance.getInstance().getResources().getColor(R.color.notification_accent))
                .addAction(R.drawable.ic_retry, context.getString(R.string.upload_attachment_retry), retryAttachmentPendingIntent)
                .addAction(R.drawable.ic_close_24dp_white, context.getString(R.string.Cancel), cancelAttachmentPendingIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(new NotificationChannelIds().getAttachmentUploadChannel());
        }

        Notification errorNotification = builder.build();
        notificationManager.getNotificationManager(context).notify(uploadNotificationId, errorNotification);
    }

    /**
     * Posts a separate expanded-text notification for each completed send. The email is formatted
     * into the text resource, which is then parsed by Html.fromHtml before display.
     */
    public void showResumeSuccess(String email) {

        NotificationCompat.Builder builder = notificationManager.createChannelBuilder(context)
                .setSmallIcon(AppConfig.instanceOf().getAppTheme())
                .setColor(AppInstance.getInstance().getResources().getColor(R.color.notification_accent))
                .setContentTitle(context.getString(R.string.upload_resume_success_notification_title));

        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.setBigContentTitle(context.getString(R.string.upload_resume_success_notification_title));

        Spanned sentMsg = Html.fromHtml(String.format(context.getString(R.string.upload_resume_success_notification_text), email));
        style.bigText(sentMsg);

        builder.setStyle(style);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(new NotificationChannelIds().getAttachmentUploadChannel());
        }

        Notification notification = builder.build();
        // Incremented before notify, so each success gets a new id and earlier success notices
        // stay visible.
        successNotificationId++;
        notificationManager.getNotificationManager(context).notify(successNotificationId, notification);
    }
}
