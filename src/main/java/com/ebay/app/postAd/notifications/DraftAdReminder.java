/*
 * Schedules or cancels one wake-up alarm that later shows the draft ad notification. setReminder
 * builds a broadcast PendingIntent for DraftAdReminderReceiver, with request code 6104 and an
 * optional title extra. It then either sets it to fire after the configured delay or cancels it.
 * When the alarm fires, the receiver shows DraftAdNotification with that title and records an
 * analytics action.
 */
package com.ebay.app.postAd.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.push.NotificationCompatFactory;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.AppSettingsManager;
import com.ebay.app.common.utils.Clock;
import com.ebay.core.logging.Logger;

/**
 * Helper class for setting draft ad reminder.
 */
public class DraftAdReminder {
    private static final String TAG = Logger.tagFor(DraftAdReminder.class);

    /**
     * The application context is captured when the object is created, and setReminder uses it for
     * the intent and the alarm manager.
     */
    private Context context = AppInstance.getInstance();

    private NotificationCompatFactory alarmHelper;
    private Clock clock;

    public static class DraftAdReminderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logDebug(TAG, "Received alarm to show draft ad notification");

            DraftAdNotification notif = new DraftAdNotification();
            // If setReminder had no title, the extra is absent, getStringExtra returns null, and
            // the notification falls back to its no-title text.
            notif.showNotification(intent.getStringExtra("title"));

            new AnalyticsBuilder()
                    .setDimension(140, "Notify-1Day-NotifiedToPost")
                    .setLabel("Notify-1Day-NotifiedToPost")
                    .trackSecondaryAction("NotificationEngagement");
        }
    }

    public DraftAdReminder(NotificationCompatFactory hlp, Clock clk) {
        alarmHelper = hlp;
        clock = clk;
    }

    public DraftAdReminder() {
        this(new NotificationCompatFactory(), new Clock.SystemClock());
    }

    /**
     * @param needsReminder If there is an unsaved ad. If true, reminder will be created
     * @param draftAdTitle Optional parameter used in draft ad notification
     */
    public void setReminder(boolean needsReminder, String draftAdTitle) {
        // When watching is disabled this returns before both branches, so an existing alarm is
        // neither replaced nor cancelled.
        if (!AppConfig.instanceOf().isWatchingEnabled()) {
            return;
        }

        Intent intent = new Intent(context, DraftAdReminderReceiver.class);
        if (!TextUtils.isEmpty(draftAdTitle)) {
            intent.putExtra("title", draftAdTitle);
        }

        // Intent matching ignores extras, so this PendingIntent matches earlier ones with a
        // different title. FLAG_UPDATE_CURRENT swaps in the new extras, which lets set replace and
        // cancel remove the earlier alarm.
        PendingIntent pending = PendingIntent.getBroadcast(
                context, 6104, intent, PendingIntent.FLAG_UPDATE_CURRENT
        );
        AlarmManager alarmManager = alarmHelper.getAlarmManager(context);

        if (needsReminder) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, getReminderTime(), pending);
        } else {
            alarmManager.cancel(pending);
        }
    }

    /**
     * The delay setting is in minutes. For example, 1440 minutes adds 1440 × 60 × 1000 =
     * 86,400,000 ms to the clock's current time.
     */
    public long getReminderTime() {
        // the delay setting is in minutes
        return clock.now().getTime() +
                AppSettingsManager.getInstance().getDraftAdDelay() * 60 * 1000;
    }

    static String getTag() {
        return TAG;
    }
}
