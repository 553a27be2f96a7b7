/*
 * Implements SslCallbacks by leaving the OkHttp client builder unchanged and cancelling every
 * WebView SSL error, whatever the displayWebView flag or error details.
 */
package com.ebay.app.common.networking.ssl;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;

import okhttp3.OkHttpClient;

public class SslErrorCancelHandler implements SslCallbacks {

    @Override
    public void configureClient(OkHttpClient.Builder clientBuilder) {
        // nothing to customize
    }

    @Override
    public void onReceivedSslError(boolean displayWebView, SslErrorHandler handler, SslError error) {
        handler.cancel();
    }
}
