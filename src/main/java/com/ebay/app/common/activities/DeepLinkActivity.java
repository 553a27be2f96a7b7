package com.ebay.app.common.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.ebay.app.common.analytics.AnalyticsUtils;
import com.ebay.app.common.customtabs.CustomTabClient;
import com.ebay.app.common.startup.SplashScreenActivity;

/**
 * Entry point for links (deep links, shortcuts, notifications): a subclass writes the target
 * screen into the intent's extras ("activity", "args", "com.ebay.app.DeepLink"), then the app is
 * started through the splash screen, which opens that target once start-up is done.
 */
public abstract class DeepLinkActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent() != null ? getIntent() : new Intent();
        handleIntent(intent);

        Intent start = new Intent(this, SplashScreenActivity.class);
        if (intent.getExtras() != null) {
            start.putExtras(intent.getExtras());
        }
        start.setData(intent.getData());
        start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(start);
        finish();
    }

    /**
     * Writes the target screen of the link into the intent's extras.
     */
    protected abstract void handleIntent(Intent intent);

    protected String getLogTag() {
        return getClass().getSimpleName();
    }

    protected void logDeepLink(Uri uri) {
        Log.d(getLogTag(), "Deep link: " + uri);
    }

    /**
     * A link that the app shows itself: kept for analytics, which report the pages it leads to.
     */
    protected void handleInApp(String host, Uri uri, Uri referrer) {
        AnalyticsUtils.logDeepLink(host, uri, referrer);
    }

    /**
     * A link that the app can't show: opened in a browser tab.
     */
    protected void handleExternally(String host, Uri uri, Uri referrer) {
        new CustomTabClient(this).openUrl(uri.toString());
    }
}
