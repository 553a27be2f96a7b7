/*
 * Derives the category label that login analytics events are tracked under, and supplies a fixed
 * set of activity class names. getLoginSource checks the post-ad flow first through isPostAdFlow.
 * It then checks whether another screen started the activity for a result, and otherwise falls
 * back to the last tracked page view name. All members are static and keep no state between calls.
 */
package com.ebay.app.userAccount.login;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;

import com.ebay.app.common.analytics.AnalyticsUtils;
import com.ebay.app.contactPoster.activities.ContactPosterActivity;
import com.ebay.app.featurePurchase.activities.BumpUpActivity;
import com.ebay.app.home.activities.HomeActivity;
import com.ebay.app.messageBox.activities.MessageBoxDisplayNameActivity;
import com.ebay.app.messageBoxSdk.activities.MessageBoxSdkActivity;
import com.ebay.app.messageBoxSdk.activities.MessageBoxSdkChatActivity;
import com.ebay.app.myAds.activities.MyAdsAdDetailsActivity;
import com.ebay.app.notificationCenter.activities.NotificationCenterActivity;
import com.ebay.app.postAd.activities.EditAdActivity;
import com.ebay.app.postAd.activities.PostActivity;
import com.ebay.app.search.savedSearch.activities.SavedSearchActivity;
import com.ebay.app.search.savedSearch.activities.SavedSearchAdListActivity;
import com.ebay.app.userAccount.login.activities.LoginActivity;

import java.util.HashSet;
import java.util.Set;

/**
 * Helper for login tracking
 */

public class LoginTrackingHelper {

    /**
     * Priority order: "PostAd", then "R2S", then the last page view name, then "Login". Example:
     * started for a result by SavedSearchActivity with no post-ad marker gives "R2S"; opened from
     * HomeActivity with last page view "Settings" gives "Settings". A null activity goes straight
     * to the page view fallback.
     */
    public static String getLoginSource(Activity activity) {
        if (activity != null) {
            if (isPostAdFlow(activity)) {
                return "PostAd";
            }

            ComponentName componentName = activity.getCallingActivity();
            // getCallingActivity is non-null only when the activity was started for a result;
            // HomeActivity and LoginActivity callers are not counted as "R2S".
            if (componentName != null && !HomeActivity.class.getName().equals(componentName.getClassName())
                    && !LoginActivity.class.getName().equals(componentName.getClassName())) {
                return "R2S";
            }
        }

        String lastPageViewName = AnalyticsUtils.getLastPageViewName();
        return TextUtils.isEmpty(lastPageViewName) ? "Login" : lastPageViewName;
    }


    /**
     * An "activity" string extra wins over the calling activity, which is consulted only when that
     * extra is absent; if neither gives a class name the result is false.
     */
    private static boolean isPostAdFlow(Activity activity) {
        String className = null;
        Intent intent = activity.getIntent();
        if (intent != null) {
            className = intent.getStringExtra("activity");
        }

        if (className == null) {
            ComponentName componentName = activity.getCallingActivity();
            if (componentName != null) {
                className = componentName.getClassName();
            }
        }

        return PostActivity.class.getName().equals(className);
    }


    /**
     * Builds a new mutable set on every call, holding eleven fully qualified class names.
     */
    public static Set<String> getRedirectActivityNames() {
        Set<String> activities = new HashSet<>();
        activities.add(SavedSearchActivity.class.getName());
        activities.add(BumpUpActivity.class.getName());
        activities.add(ContactPosterActivity.class.getName());
        activities.add(MessageBoxDisplayNameActivity.class.getName());
        activities.add(MessageBoxSdkActivity.class.getName());
        activities.add(MessageBoxSdkChatActivity.class.getName());
        activities.add(SavedSearchAdListActivity.class.getName());
        activities.add(EditAdActivity.class.getName());
        activities.add(MyAdsAdDetailsActivity.class.getName());
        activities.add(PostActivity.class.getName());
        activities.add(NotificationCenterActivity.class.getName());
        return activities;
    }


}
