/*
 * Adapts the shared web view fragment for payment pages. Links that use the app's own URL scheme
 * leave the web view and go to an Android activity. SSL errors are allowed through only in test
 * mode, and the fragment reports no page history to go back to.
 */
package com.ebay.app.p2pPayments.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ebay.app.R;
import com.ebay.app.common.fragments.WebViewFragment;
import com.ebay.app.common.utils.AppSettingsManager;
import com.ebay.core.logging.StringUtils;

/**
 * A WebViewFragment that hands links with the app's url scheme to an activity and
 * does not navigate back within the web view.
 */
public class P2pWebViewFragment extends WebViewFragment {

    /**
     * Returns the base type, but the fragment is a P2pWebViewFragment, so the overrides below
     * still apply.
     */
    public static WebViewFragment newInstance2(String url) {
        Bundle args = new Bundle();
        args.putString("WebViewFragment.url", url);
        WebViewFragment fragment = new P2pWebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    @Override
    protected void configureWebView() {
        super.configureWebView();

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // getString throws on a detached fragment, so detached fragments and blank urls
                // skip the scheme check and use the default handling.
                if (!isAdded() || StringUtils.isBlank(url)) {
                    return super.shouldOverrideUrlLoading(view, url);
                }

                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();

                // Compares the parsed scheme with the app's scheme string. On a match, the url
                // becomes an ACTION_VIEW intent, and returning true keeps the web view from
                // loading it. A url without a scheme gives null and loads normally.
                if (getString(R.string.url_scheme).equals(scheme)) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;

                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Lets the page go on past certificate errors only in test mode; otherwise cancel
                // stops the page from loading.
                if (AppSettingsManager.getInstance().isTestMode()) {
                    handler.proceed();
                } else {
                    handler.cancel();
                }
            }

        });
    }

    @Override
    public boolean canGoBack() {
        // Reports that there is nothing to go back to, whatever history the web view actually
        // holds.
        return false;
    }
}
