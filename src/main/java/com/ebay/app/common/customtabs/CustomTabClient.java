package com.ebay.app.common.customtabs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.browser.customtabs.CustomTabsIntent;

/**
 * Opens web pages in a browser tab over the app. When the tab is closed without the page
 * returning to the app (cancel), or the open fails (timeout), the matching result URI, when one
 * is set, is opened in the app instead.
 */
public class CustomTabClient {

    private Context context;
    private CharSequence toolbarTitle;
    private Uri timeoutUri;
    private Uri cancelUri;

    public CustomTabClient(Context context) {
        this.context = context;
    }

    /**
     * The ad details screen hands on here the page that a DetailTitle event names (an external
     * listing, a job or a merchant site): it opens that page.
     */
    public void setToolbarTitle(CharSequence title) {
        toolbarTitle = title;
        openUrl(title == null ? null : title.toString());
    }

    public void setTimeoutUri(Uri uri) {
        timeoutUri = uri;
    }

    public void setCancelUri(Uri uri) {
        cancelUri = uri;
    }

    /**
     * Opens url in a browser tab; returns false when nothing could show it.
     */
    public boolean openUrl(String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        CustomTabsIntent tabsIntent = new CustomTabsIntent.Builder()
                .setShowTitle(toolbarTitle != null)
                .build();
        if (!(context instanceof Activity)) {
            tabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            tabsIntent.launchUrl(context, Uri.parse(url));
            return true;
        } catch (ActivityNotFoundException e) {
            openResult(timeoutUri);
            return false;
        }
    }

    public boolean launchUrl(String url) {
        return openUrl(url);
    }

    public boolean launch(String url) {
        return openUrl(url);
    }

    public boolean open(String url) {
        return openUrl(url);
    }

    /**
     * The user left the tab without a result: the cancel URI, when set, is opened in the app.
     */
    public void cancel() {
        openResult(cancelUri);
    }

    private void openResult(Uri uri) {
        if (uri == null || context == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).setPackage(context.getPackageName());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
            // no screen of the app handles the result
        }
    }

    /**
     * Lets go of the screen it was made for; the client opens nothing after this.
     */
    public void release() {
        context = null;
    }

    public void destroy() {
        release();
    }

    public void close() {
        release();
    }

    public void unbind() {
        release();
    }
}
