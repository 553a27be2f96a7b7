/*
 * Adds a "login to activate" subtext and an Activate action to a post-ad notification when the ad
 * is pending and the user is logged out. The action's PendingIntent opens
 * NotificationMediatorActivity. Its extras name the screen to continue to: ad details when the ad
 * already has an id, otherwise the post screen. They also carry the notification id and tracking
 * fields.
 */
package com.ebay.app.postAd.transmission;

import android.app.PendingIntent;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.ebay.app.R;
import com.ebay.app.common.activities.NotificationMediatorActivity;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.ResourceProvider;
import com.ebay.app.myAds.activities.MyAdsAdDetailsActivity;
import com.ebay.app.postAd.activities.PostActivity;
import com.ebay.app.userAccount.UserAccountManager;

/**
 * Adds notification actions to the ad post success notifications
 */
public class ActivateAdNotifier implements NotificationCustomizer {

    private ResourceProvider stringResolver;
    private UserAccountManager userAccount;

    public ActivateAdNotifier() {
        this(AppInstance.getInstance(), UserAccountManager.getInstance());
    }

    public ActivateAdNotifier(ResourceProvider stringResolver,
                              UserAccountManager userAccount) {
        this.stringResolver = stringResolver;
        this.userAccount = userAccount;
    }

    @Override
    public void customize(NotificationCompat.Builder notificationBuilder, Ad ad, int notificationId) {
        // In every other case the builder is left untouched.
        if (isActivationNeeded(ad)) {
            notificationBuilder
                    .setSubText(stringResolver.getString(R.string.LoginToActivate))
                    .addAction(R.drawable.ic_check,
                            stringResolver.getString(R.string.Activate),
                            buildActivatePendingIntent(ad, notificationId));
        }
    }

    /**
     * Should we offer the user a activate option?
     */
    private boolean isActivationNeeded(Ad ad) {
        // A null ad yields false, so customize never dereferences it.
        return ad != null && !userAccount.isLoggedIn() && ad.isPending();
    }

    public PendingIntent buildActivatePendingIntent(Ad ad, int notificationId) {
        Intent i = new Intent();
        i.setClass(AppInstance.getInstance(), NotificationMediatorActivity.class);
        i.putExtra("activity", ad.hasId() ? MyAdsAdDetailsActivity.class.getName() : PostActivity.class.getName());
        i.putExtra("adId=", ad.getId());
        i.putExtra("shouldActivateAd", true);
        i.putExtra("notificationId", notificationId);
        i.putExtra("gaEventName", "PostAdSuccessNotificationOpen");
        i.putExtra("gaEventCategory", "MyAds");
        i.putExtra("gaMyAd", ad.getId());
        i.putExtra("PushTypeForTracking", "PostAdCompletion");

        // The request code is the hash of the ad id plus "activate", so each ad gets its own
        // PendingIntent. FLAG_UPDATE_CURRENT makes a later notification for the same ad overwrite
        // the earlier extras, so the latest notification id wins.
        return PendingIntent.getActivity(AppInstance.getInstance(), (ad.getId() + "activate").hashCode(),
                i, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
