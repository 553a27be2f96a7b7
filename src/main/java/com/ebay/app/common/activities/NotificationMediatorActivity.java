package com.ebay.app.common.activities;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.myAds.repositories.MyAdsRepository;

/**
 * This Activity handles notifications and forwards to whatever target activity is passed.
 */
public class NotificationMediatorActivity extends DeepLinkActivity {

    /**
     * Return an Intent for this activity that will route to the requested Activity.
     * @param context The current context.
     * @param targetActivity The Activity you want this to route to.
     * @return An intent that will open NotificationMediatorActivity with the target set.
     */
    public static Intent createIntentForActivity(Context context, Class<? extends Activity> targetActivity) {
        Intent intent = createIntent(context);
        // Uses the "activity" key, the same one the deep-link handlers write the target under.
        intent.putExtra("activity", targetActivity.getName());

        return intent;
    }

    /**
     * Returns an Intent with the component at this class.
     * @param context The current context.
     * @return The intent with its component set.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, NotificationMediatorActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        // Tracking runs only when gaEventName is present. The ad is looked up in MyAdsRepository
        // by the "gaMyAd" id.
        if (intent.getStringExtra("gaEventName") != null) {
            new AnalyticsBuilder().setAd(MyAdsRepository.getInstance().getAd(intent.getStringExtra("gaMyAd")))
                    .setCategoryName(intent.getStringExtra("gaEventCategory"))
                    .setLabel("PostAdCompletion")
                    .trackSecondaryAction(intent.getStringExtra("gaEventName"));
        }

        // A missing id reads as 0. Only positive ids cancel a notification, so 0 and negative
        // values dismiss nothing.
        if (intent.getIntExtra("notificationId", 0) > 0) {
            NotificationManager notificationManager = (NotificationManager)
                    AppInstance.getInstance().getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancel(intent.getIntExtra("notificationId", 0));
        }
    }

    @Override
    protected void handleIntent(Intent intent) {
        // Unlike the other handlers this sets the flag to false. The target stored under
        // "activity" by createIntentForActivity is left as is.
        intent.putExtra("com.ebay.app.DeepLink", false);
    }
}
